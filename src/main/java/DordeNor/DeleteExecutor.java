package DordeNor;

/**
 * A DELETE: passed to the provider chain of the connection, which reports the rows deleted.
 */
class DeleteExecutor extends AbstractQueryStatement
{
	@Override
	protected void onInit() throws Exception
	{
		super.onInit();

		if (initialized && !connection.isOperationAllowed(EbayConnectionBase.OP_DELETE))
			throw ErrorFactory.create("ExecuteException", "The read-only data source supports only SELECT queries.", new Object[0]);
	}

	@Override
	protected RecordSource createResult() throws Exception
	{
		return getDataSource().execute(new ServiceRequest(query, resultType, null, getCursorName()), params, getMode());
	}
}
