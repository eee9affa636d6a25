/*
 * Checked exception that records which fault source raised it and keeps a separate detail message.
 */
package DordeNor;

public class ServiceException extends Exception {
	
	private  String source;
	private String detailMessage;
	private static final long serialVersionUID = 1L;
	
	public ServiceException(String sourceFault, String msg){
		super(msg);
		source = sourceFault;
		// Joins the source and the message. For example, a null source with message "timeout"
		// gives " -- timeout".
		detailMessage = (sourceFault==null?"":sourceFault) + " -- "+ msg;
	}
	
	public ServiceException(String sourceFault, String msg, Throwable ex){
		super( msg, ex );
		source = sourceFault;
		detailMessage = (sourceFault==null?"":sourceFault) + " -- "+ msg;
	}
	
	/**
	 * Uses the details exactly as given, without adding the source.
	 */
	public ServiceException( String sourceFault, String text, String details )
	{
		super( text );
		source = sourceFault;
		detailMessage = details;
	}
	
	/**
	 * Get the detail message.
	 * @return String
	 */
	public String getDetailMessage(){
		return detailMessage;
	}
	
	public void setDetailMessage( String details )
	{
		detailMessage = details;
	}
	
	/**
	 * Get the source of the fault.
	 * @return String
	 */
	public String getSource()
	{
		return source;
	}

}
