package DordeNor;

/**
 * A statement ready to run on a connection of the engine: the request for it, handed to the top of
 * the connection's provider chain.
 */
class QueryPlan
{
	private DataAccessConnection connection;
	private Statement2 statement;
	private int mode = 1;
	private int limit;
	private ServiceRequest request;

	public void setConnection( final DataAccessConnection connection )
	{
		this.connection = connection;
	}

	public void setStatement( final Statement2 statement )
	{
		this.statement = statement;
		this.request = null;
	}

	/**
	 * The kind of request, as ServiceRequest takes it (1 for rows).
	 */
	public void setMode( final int mode )
	{
		this.mode = mode;
		this.request = null;
	}

	/**
	 * The most rows a query of the plan returns; 0 for no limit.
	 */
	public void setLimit( final int rows )
	{
		this.limit = rows;
		this.request = null;
	}

	public Statement2 getStatement()
	{
		return this.statement;
	}

	/**
	 * Makes the request for the statement.
	 */
	public void prepare() throws Exception
	{
		if (this.connection == null || this.statement == null)
		{
			throw new ConfigException( "QueryPlan", Messages.get( "A plan needs a connection and a statement." ) );
		}
		Statement2 planned = this.statement;
		if (this.limit > 0 && planned.getStatement() instanceof SelectClause && ((SelectClause) planned.getStatement()).getLimit() == null)
		{
			planned = (Statement2) planned.clone();
			((SelectClause) planned.getStatement()).setLimit( new ExpressionWrapper( SqlConstants.of( Integer.valueOf( this.limit ) ) ) );
		}
		this.request = new ServiceRequest( planned, this.mode );
	}

	/**
	 * Runs the statement with the values of its parameters.
	 */
	public RecordSource execute( final ParameterList parameters ) throws Exception
	{
		if (this.request == null)
		{
			prepare();
		}
		return this.connection.getTopDataAccess().execute( this.request, parameters == null ? ParameterList.EMPTY : parameters, 0 );
	}
}
