package DordeNor;

/**
 * A link of a connection's provider chain (named in DataContextChain) that runs the queries of the links above
 * it through a {@link QueryPassthroughHandler} over the links below it: queries without a table are answered
 * there, the others have their aliases, derived tables, function calls and table aliases rewritten before
 * they go down, and their results are read by their select lists.
 */
public class PassthroughProvider extends ConnectionDecorator {

	private final QueryPassthroughHandler handler;

	public PassthroughProvider(Connection3 connection, DataProvider below) {
		super(connection, below);
		this.handler = new QueryPassthroughHandler(connection, new ProviderHandler(new ConnectionDecorator(connection, below)));
	}

	@Override
	public RecordSource executeQuery(ServiceRequest request, ParameterList params, int flags) throws Exception {
		return handler.execute(request, params, flags);
	}
}
