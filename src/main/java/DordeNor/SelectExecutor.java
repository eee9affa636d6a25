package DordeNor;

/**
 * A SELECT: runs the query through the provider chain of the connection, which evaluates in memory what the
 * data source cannot.
 */
class SelectExecutor extends AbstractQueryStatement
{
	@Override
	protected RecordSource createResult() throws Exception
	{
		DataProvider source = getDataSource();
		if (preparedCache != null)
			return source.execute(preparedCache, params, getMode());
		return source.execute(new ServiceRequest(query, resultType, null, getCursorName()), params, getMode());
	}
}
