/*
 * Sends one POST built from a RequestParams command and turns the XML response into records, with
 * page-by-page reads. execute sets the headers and body, and configureRepeater prepares a
 * SoapHandler. While connection.execute runs, onHeader and onData feed that handler, whose
 * onRecord callbacks apply the row limit and mark where the next page starts. Afterwards the
 * captured start of the response is checked for a Failure Ack; if one is found, that XML is
 * reparsed in error mode, where onRecord gathers messages into the thrown exception. Errors raised
 * during streaming are held and rethrown once the request ends.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A custom command executer for Paginated repeating data.
 */
public class PaginatedDataHandler implements HttpRequestListener, DataListener, NamedOperation
{
    // response handling    
    private int limit = -1;
    /**
     * Counts the records seen by onRecord; with resultsSoFar it gives the overall row number that
     * is checked against limit, where -1 means no limit.
     */
    private int rowIndex = 0;
    private int resultsSoFar = 0;

    private SoapHandler parser;
    private HttpRequestEngine connection;
    private HttpRequestConfig headers;

    private StringBuilder messageBuffer;
    /**
     * Switched on once a Failure Ack is found, which turns onRecord from row handling to message
     * collection.
     */
    private boolean collectingErrors;
    private boolean onlyLongMessage;
    /**
     * Set when any error record has ErrorCode 931 or 932, which makes execute throw
     * AuthorizationException instead of the generic error.
     */
    private boolean tokenRefused;

    private String callName;
    /**
     * Holds the last ConfigException caught in onData, which execute rethrows after the request.
     */
    private Exception pendingError = null;
    
    // response data
    private ResponseBuffer responseBuffer = new ResponseBuffer();
    /**
     * Collects whole chunks until its size reaches 1024. Only this prefix is searched for the
     * Failure Ack and reparsed for errors.
     */
    private ResponseBuffer chunkBuffer = new ResponseBuffer();

    @Override
    public void onColumns(ArrayList<ConfigSource> cookies) throws ConfigException
    {
        // ignore
    }

    @Override
    public void onRecord(RequestParams record) throws ConfigException
    {
       
        rowIndex++;
        
       
        if (!collectingErrors)
        {
            // Records past the limit are neither completed nor stopped. With resultsSoFar 0 and
            // limit 0, no record passes.
            if (rowIndex + resultsSoFar <= limit || limit == -1)
            {              
                // A next-page marker is considered only when parser.getRecords() holds exactly
                // rowIndex entries, the limit still leaves room, and both pagination fields are
                // above 0.
                if (parser.getRecords().size() == rowIndex && ((limit > 0 && rowIndex + resultsSoFar < limit)|| limit == -1) 
                		&& record.getParams().getInt("__PageNumber__") > 0 && record.getParams().getInt("__PaginationResult_TotalNumberOfPages__") > 0)
                { 
                	// record the next page and the number of rows read so far
                	int PageNumber = ConfigUtil.parseInt(record.getParams().getValueAt("__PageNumber__", 0));
					if (PageNumber < ConfigUtil.parseInt(record.getParams().
							getValueAt("__PaginationResult_TotalNumberOfPages__", 0)))
					{
						// The marker is "nextPage|rowsRead". Page 3 of 5 after 50 rows, with
						// resultsSoFar 100, gives "4|150"; on the last page no marker is set.
						record.setParam("rows@next", (PageNumber + 1 ) + "|" + (rowIndex + resultsSoFar));
                    }
                }
                record.getParams().setComplete(true);
                record.stop();
            }
            
        }
        else
        {
            // Each error is numbered by rowIndex and appended with no separator after its text, so
            // two errors read like "1. AB2. C".
            messageBuffer.append(rowIndex);
            messageBuffer.append(". ");
            tokenRefused |= "931".equals(record.getParams().getValue("ErrorCode")) || "932".equals(record.getParams().getValue("ErrorCode"));

            // An explicit message field wins. Otherwise ShortMessage, skipped when onlyLongMessage
            // is set, is followed by LongMessage.
            if (ConfigUtil.isNullOrEmpty(record.getParams().getValue("message")))
            {
                // concatenate all message fields
                if (!onlyLongMessage)
                {
                    messageBuffer.append(record.getParams().getValue("ShortMessage"));
                }

                messageBuffer.append(record.getParams().getValue("LongMessage"));
            }
            else
            {
                messageBuffer.append(record.getParams().getValue("message"));
            }
        }
    }

    /**
     * Posts the request and reads the paginated response.
     */
    @Override
    public void execute(final RequestParams command) throws ConfigException
    {
        String labelPath = command.getParam("errorrepeatelement");

        onlyLongMessage = ConfigUtil.parseBoolean(
                (command.getParam("onlyLongMessage")), false);
        boolean useOAuth = ConfigUtil.parseBoolean(command.getParam("UseOAuth"), false); 
        
        // A new header set and engine are created on each call, and this object receives the
        // engine's callbacks.
        headers = new HttpRequestConfig(command.getSettings());
        connection = new HttpRequestEngine(headers);
        connection.setListener(this);
        
        callName = command.getParam("callname");
        
        // When present, limit and resultsSoFar must be integers, or Integer.parseInt throws
        // NumberFormatException. Absent values keep the current field values.
        if(!ConfigUtil.isNullOrEmpty(command.getParam("limit"))) 
    	{
    		limit = Integer.parseInt(command.getParam("limit"));
    	}
        
        if(!ConfigUtil.isNullOrEmpty(command.getParam("resultsSoFar"))) 
    	{
    		resultsSoFar = Integer.parseInt(command.getParam("resultsSoFar"));
    	}
        
        // BaseUrlType picks the header set. The bulk-data and feedback types send the operation
        // name and security token, the merchandising type sends the consumer id and operation
        // name, and any other value sends the compatibility level, call name and site id.
        if (command.getParam("BaseUrlType").equals("BulkDataApiUrl") || command.getParam("BaseUrlType").equals("FeedbackApiUrl")){
        	headers.setVariable("X-EBAY-SOA-OPERATION-NAME", callName);
            headers.setVariable("X-EBAY-SOA-SECURITY-TOKEN", command.getParam(
                    "accesstoken"));
        }
        else if (command.getParam("BaseUrlType").equals("MerchandisingApiUrl"))
        {
        	headers.setVariable("EBAY-SOA-CONSUMER-ID", command.getParam("oauthclientid"));
            headers.setVariable("X-EBAY-SOA-OPERATION-NAME", callName);
        }
        else {
        headers.setVariable("X-EBAY-API-COMPATIBILITY-LEVEL", command.getParam(
                "compatibilityLevel"));
        headers.setVariable("X-EBAY-API-CALL-NAME", callName);
        headers.setVariable("X-EBAY-API-SITEID", command.getParam(
                "siteId"));
        }
        
        // With UseOAuth true, a missing or empty accesstoken stops the call with a 500 error
        // before anything is sent.
        if(useOAuth) 
        {
            String accessToken = command.getParam("accesstoken");  
            
            if (ConfigUtil.isNullOrEmpty(accessToken))
    		{
            	 throw DriverMessages.createException("500", "OAuthAccessToken token must not have null value. Please either specify it in the connection string or set InitiateOAuth to 'GETANDREFRESH' to let the driver get a valid token from the server.", new Object[0]);
                
    		}
            else {
            headers.setVariable("X-EBAY-API-IAF-TOKEN", accessToken);
            }
        }

        connection.setRequestBody(command.getParam("postdata"));
        headers.setContentType("text/xml");

        // The parser must exist before the POST, because onHeader and onData use it as soon as the
        // response arrives.
        configureRepeater(command);
        try
        {
            connection.execute("POST");
        }
        finally
        {
            // reset runs whether or not the POST throws.
            connection.reset();
        }
        // got the data, check for a failure acknowledgement
        String xml = chunkBuffer.getContent();
        // Both capitalizations of the Ack element are looked for in the captured prefix.
        if (xml.indexOf("<Ack>Failure</Ack>") != -1 || xml.indexOf("<ack>Failure</ack>") != -1)
        {
            collectingErrors = true;
            messageBuffer = new StringBuilder();

            // A fresh parser, with empty paths and the errorrepeatelement path, reparses the
            // captured XML so that each error element reaches onRecord in collecting mode.
            parser = new SoapHandler(command);
            // When the inaccessible-item text is present, no error is thrown here, and execution
            // goes on to the pending-error check and finish.
            if (!isItemInaccessible(xml))
            {
                parser.setPaths(new Hashtable(), labelPath, true);
                parser.setListener(this);
                parser.parse(xml);
                parser.finish();
                if (tokenRefused)
                    throw new AuthorizationException("Error : " + messageBuffer.toString());
                throw DriverMessages.createException("500", "Error : " + messageBuffer.toString(), new Object[0]);
            }
        }
        // A streaming error surfaces only here, after the request and the failure check.
        if (pendingError != null)
            throw (ConfigException)pendingError;

        parser.finish();
    }

    private void configureRepeater(final RequestParams command) throws ConfigException
    {
    	String elementMap = command.getParam("elementMap");
        String labelPath = command.getParam("repeatelementxpath");
        parser = new SoapHandler(command);
        parser.setListener(this);
        parser.setStrict(true);
        parser.setLenient(true);

        // Setting Aggregates and Values Maps 
        Hashtable paths = new Hashtable();
        Hashtable aggregates = new Hashtable();

        // aggregatexpaths and aggregatenames are parallel lists paired by index. Hashtable rejects
        // null, so each path needs a name at the same index.
        for (int ii = 0; ii < command.countParams("aggregatexpaths"); ++ii)
        {
            aggregates.put(command.getParamAt("aggregatexpaths", ii),
                    command.getParamAt("aggregatenames", ii));
        }
        parser.setAggregates(aggregates);
        
        // These two paths fill the __PageNumber__ and __PaginationResult_TotalNumberOfPages__
        // values that onRecord reads to build the next-page marker.
        paths.put(elementMap + "PaginationResult/TotalNumberOfPages", "__PaginationResult_TotalNumberOfPages__");
        paths.put(elementMap + "PageNumber", "__PageNumber__");
        
        // tablename, compared case-insensitively, selects a record path or value maps; any other
        // table keeps the parser's defaults.
        if (ConfigUtil.equalsIgnoreCase(command.getParam("tablename"), "TransactionPayments"))
        {
        	parser.setRecordPath(elementMap+"OrderArray/Order/TransactionArray/Transaction");
        }
        else if (ConfigUtil.equalsIgnoreCase(command.getParam("tablename"), "OrderPayments"))
                {
                    parser.setRecordPath(elementMap+"OrderArray/Order/MonetaryDetails/Payments/Payment/");
                }
        else if (ConfigUtil.equalsIgnoreCase(command.getParam("tablename"), "Transactions"))
        {
        	parser.setRecordPath(elementMap+"OrderArray/Order/TransactionArray/Transaction/");
        }
        else if (ConfigUtil.equalsIgnoreCase(command.getParam("tablename"), "TransactionShipping"))
        {
        	parser.setRecordPath(elementMap + "OrderArray/Order/TransactionArray/Transaction"); 
        }
        else if (ConfigUtil.equalsIgnoreCase(command.getParam("tablename"), "CategorySpecifics"))
        {
            Hashtable valuesMap = new Hashtable();
            valuesMap.put(elementMap+"Recommendations/NameRecommendation/ValueRecommendation/Value",
                    "PotentialValues");
            parser.setValueMaps(valuesMap);
        }
        else if (ConfigUtil.equalsIgnoreCase(command.getParam("tablename"), "ItemCompatibilityList"))
        {
        	Hashtable valuesMap = new Hashtable();
            valuesMap.put(elementMap+"Item/ItemCompatibilityList/Compatibility/NameValueList/Name",
                    "CompatibilityAttributes");
            valuesMap.put(elementMap + "Item/ItemCompatibilityList/Compatibility/NameValueList/Value",
                    "PossibleCompatibilites");
            parser.setValueMaps(valuesMap);
        }
        
        parser.setPaths(paths, labelPath, true);
    }

    /**
     * A plain substring test on the captured failure XML.
     */
    public Boolean isItemInaccessible(String xml)
    {
        if (xml.contains("This item cannot be accessed"))
        {
            return true;
        }
        return false;
    }

    
    /**
     * Status, content, cookie, redirect and similar notices are not needed; the response is taken
     * only through onHeader and onData.
     */
    @Override
    public void onStatus(int status, String message)
    {
     
    }

    @Override
    public void onHeader(String name, String value)
    {

        // Content-Type, matched case-insensitively, is handed to the parser so it reads the body
        // accordingly.
        if (ConfigUtil.equalsIgnoreCase(name, "Content-Type"))
            parser.setContentType(value);

    }

    @Override
    public void onContent(byte[] data, String contentType, String contentEncoding,
            String contentDisposition, boolean[] cancel)
    {
        // ignore
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public void onCompleted(int status)
    {
        // ignore
    }

    @Override
    public void onCode(int code)
    {
        // ignore
    }

    @Override
    public void onResponseLine(int code, String httpVer, String message)
    {
        // ignore
    }

    @Override
    public void onCookie(ConfigSource cookie) throws ConfigException
    {
        // ignore
    }

    @Override
    public void onWarning(int code, String message)
    {
        // ignore
    }

    @Override
    public void onUrl(String url)
    {
        // ignore
    }

    @Override
    public void onRedirect(String url, boolean[] redirect)
    {
        // ignore
    }

    @Override
    public void onLine(String line, int level, String type)
    {
        // ignore
    }

    @Override
    public void onNotice(int code, String message)
    {
        // ignore
    }

    @Override
    public void onError(String source, int code, String message)
    {
        // ignore
    }

    @Override
    public void onCookieSet(String host, String name, String value, String path, String expires,
            boolean secure)
    {
        // ignore
    }
    
    @Override
    public void onData(int type, long total, int available, byte[] data)
    {
        // Only data notifications of type 1 are buffered and parsed; other types are dropped.
        if (type == 1)
        {
            try
            {              
                responseBuffer.load(data);
                
                // keep the first part of the response for the failure check
                if (chunkBuffer.size() < 1024)
                    chunkBuffer.append(responseBuffer);
                // Each chunk is parsed as it arrives, so onRecord runs inside connection.execute.
                parser.parse(responseBuffer.getContent());
            }
            catch (ConfigException e)
            {
                // The exception is kept rather than thrown so the transfer continues, and a later
                // failure replaces an earlier one.
                pendingError = e;
            }
        }
    }
}
