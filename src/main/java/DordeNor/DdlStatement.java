package DordeNor;

/**
 * A CREATE, ALTER or DROP statement: passed to the provider chain of the connection.
 */
class DdlStatement extends AbstractQueryStatement
{
	@Override
	protected void onInit() throws Exception
	{
		super.onInit();

		if (initialized && !connection.isOperationAllowed(EbayConnectionBase.OP_DDL))
			throw ErrorFactory.create("ExecuteException", "The read-only data source supports only SELECT queries.", new Object[0]);
	}

	@Override
	protected RecordSource createResult() throws Exception
	{
		return getDataSource().execute(new ServiceRequest(query, resultType, null, getCursorName()), params, getMode());
	}
}
