package DordeNor;

/**
 * A server of the remoting daemon: started and stopped by the daemon, configured by named
 * properties, and allowed to run only under a licence of the right edition.
 */
interface ServerComponent
{

	public void start() throws Exception;

	public void stopAll();

	/**
	 * Applies configuration text: one name=value setting a line.
	 */
	public void loadConfig( String data ) throws Exception;

	public void applyProperty( String name, Object value ) throws Exception;

	/**
	 * Refuses to run unless the licence edition allows this server.
	 * @param product
	 * 			Edition of the installed licence.
	 * @param editions
	 * 			Name of the product, for the message.
	 */
	public void checkLicense( String product, String editions ) throws Exception;
}
