/*
 * Holds the settings for one API call in plain fields with setters and getters. parseParams splits
 * the comma-separated paramList into the parallel names and values vectors. Every accessor
 * declares CertStoreException, but only setEventType throws it.
 */
package DordeNor;

import java.util.StringTokenizer;
import java.util.Vector;

public class CallParameters implements Cloneable { 
    private String callName = "";
    private String accessToken = "";
    private String baseUrlType = "";
    private String siteId = "";
    private String detailLevel = "";
    private String errorLanguage = "";
    private String paramList = "";
    private String outputFormat = "";
    private String encodingName = "";
    private int eventType = 0;
    private boolean enabled = true;

    /**
     * names and values stay index-aligned: position i in each holds one pair. They are null until
     * parseParams runs.
     */
    public Vector names;
    public Vector values;
    
    public CallParameters() {
        eventType = 0;
        enabled = true;
    }
    
    public void setEnabled( boolean param1 ) throws CertStoreException {
        enabled = param1; 
    }
    
		public void setCallName(String value) throws CertStoreException {
        callName = value;
		}
    
    public void setAccessToken( String param1 ) throws CertStoreException {
        accessToken = param1;          
    }
    
    public void setBaseUrlType( String param1 ) throws CertStoreException {
        baseUrlType = param1;          
    }
    
    public void setSiteId( String param1 ) throws CertStoreException {
        siteId = param1;          
    }
    
    public void setDetailLevel( String param1 ) throws CertStoreException {
        detailLevel = param1;          
    }    
    
    public void setErrorLanguage( String param1 ) throws CertStoreException {
        errorLanguage = param1;          
    }     
    
    public void setParamList( String param1 ) throws CertStoreException {
        paramList = param1;          
    }
    
    public void setOutputFormat( String param1 ) throws CertStoreException {
        outputFormat = param1;          
    }
    
    public void setEncodingName( String param1 ) throws CertStoreException {
        encodingName = param1;          
    }
    
    /**
     * Accepts 0 through 4. For example, 5 or -1 throws CertStoreException with code 222 and leaves
     * eventType unchanged.
     */
    public void setEventType( int newEventType ) throws CertStoreException {
        if ( newEventType < 0 || newEventType >= 5 )
            throw new CertStoreException(222, "Invalid EventType enumeration.");
        
        eventType = newEventType;   
    }
    

    public boolean getEnabled() throws CertStoreException {
        return enabled;
    }

    public String getCallName() throws CertStoreException {
        return callName;
    }
    
    public String getAccessToken() throws CertStoreException {
        return accessToken;
    }
    
    public String getBaseUrlType() throws CertStoreException {
        return baseUrlType;
    }
    
    public String getSiteId() throws CertStoreException {
        return siteId;
    }
    
    public String getDetailLevel() throws CertStoreException {
        return detailLevel;
    }
    
    public String getErrorLanguage() throws CertStoreException {
        return errorLanguage;
    }
    
    public String getParamList() throws CertStoreException {
        return paramList;
    }
      
    public String getOutputFormat() throws CertStoreException{
        return outputFormat;
    }
    
    public String getEncodingName() throws CertStoreException{
        return encodingName;
    }
    
    public int getEventType() throws CertStoreException{
        return eventType;
    }
    
    /** Splits the comma-separated parameter list into name/value pairs. */
    public void parseParams() throws CertStoreException {       	    
        // Each call replaces both vectors, so pairs from an earlier paramList are dropped rather
        // than appended.
        names = new Vector();
        values = new Vector();
    
        // StringTokenizer skips empty tokens, so ",," adds no pairs and an empty paramList leaves
        // both vectors empty.
        StringTokenizer st = new StringTokenizer(paramList, ",", false);
        
        String nvPair = "";
        int separatorPosition = 0;
        
        while (st.hasMoreTokens()) {
            nvPair = st.nextToken();
            // The split happens at the first '='. For example, "a=1, b ,c=x=y" gives names a, b
            // and c with values "1", "" and "x=y".
            separatorPosition = nvPair.indexOf("=");
            
            if (separatorPosition == -1) {
                names.add(nvPair.trim());
                values.add("");
            } 
            else {
                names.add(EncodingUtil.substring(nvPair, 0, separatorPosition).trim());
                values.add(EncodingUtil.substring(nvPair, separatorPosition + 1).trim());
            }
        }
    }

    @Override
    public Object clone () throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the clone shares the names and values vectors
        // with this object until either calls parseParams.
        CallParameters cp = (CallParameters) super.clone();
        return cp;
    }
}
