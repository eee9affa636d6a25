/*
 * Callback interface through which the server component reports status, records, errors, warnings,
 * closes, notifications, connections, data, text, codes, items and blocks. Only the signatures are
 * defined here; which events fire, and in what order, is decided by the code that calls them.
 */
package DordeNor;

/**
 * Receives the events of the server component.
 */
public interface ServerEventListener
{


	public void onStatus( int statusCode, String statusMessage );

	public void onRecord( 
		String ownerID, 
		int connID, 
		String bundle );

	public void onError( 
		int client, 
		String message );

	public void onClose( 
		int code );

	public void onWarning( 
		int error, 
		String message );

	public void onNotify( 
		String actionKey, 
		String message ); 
	
	public void onMessage( 
		int actionType, 
		String expectedValue, 
		String currentValue );



	public void onFlags( 
		String uuid, 
		boolean[] items );


	public void onConnect( 
		String ownerID, 
		String userID, 
		String url, 
		String type, 
		String instanceID, 
		boolean isError );


	public void onData( 
		byte[] data, 
		String fileName, 
		String addr, 
		String url, 
		boolean[] urlIsOutOfDate );


	public void onText( 
		String data );


	public void onCode( 
		int data );


	public void onItem( 
		String uid, 
		int op, 
		String text );


	public void onBlock( 
		int code, 
		long size, 
		int len, 
		byte[] msg );


}
