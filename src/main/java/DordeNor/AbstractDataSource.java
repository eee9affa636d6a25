package DordeNor;

/**
 * Base class for data sources that keep a connection and run function calls against it.
 */

public abstract class AbstractDataSource implements FunctionSource, FunctionLookup {

	/**
	 * Stays null until setConnection is called; subclasses read the field directly.
	 */
	protected Connection3 connection; 

	@Override
	public void setConnection( Connection3 cTable ) {
		
		this.connection = cTable;	
		
	}

	@Override
	public Connection3 getConnection() { 
		
		return connection; 
		
	} 

	/**
	 * Subclasses implement the calls against the connection that setConnection stored.
	 */
	@Override
	public abstract ExpressionFunction query( FunctionCall2 fc ) throws Exception; 
 
	@Override
	public abstract ExpressionFunction queryPage( String pageToken, int pageSize ) throws Exception; 

	@Override
	public abstract void close( ExpressionFunction rsbFunction ) throws Exception;
	
	@Override
	public abstract boolean canHandle(String connectionId, FunctionCall2 fc);

}
