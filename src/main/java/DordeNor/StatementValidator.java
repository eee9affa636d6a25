package DordeNor;

/**
 * Checks a statement before it joins a batch: a batch holds INSERT, UPDATE, DELETE and UPSERT statements, each
 * an operation the connection allows.
 */
class StatementValidator
{
	static void validate(Statement2 statement, EbayConnectionBase connection) throws Exception
	{
		StatementType type = statement.getStatementType();
		int operation;
		if (type == StatementType.INSERT || type == StatementType.UPSERT)
			operation = EbayConnectionBase.OP_INSERT;
		else if (type == StatementType.UPDATE)
			operation = EbayConnectionBase.OP_UPDATE;
		else if (type == StatementType.DELETE)
			operation = EbayConnectionBase.OP_DELETE;
		else
			throw ErrorFactory.create("ExecuteException", "The query cannot be executed: {0} is not supported.", new Object[] { statement.getSql() });
		if (!connection.isOperationAllowed(operation))
			throw ErrorFactory.create("ExecuteException", "The provider does not allow the \"{0}\" operation.", new Object[] { type });
	}
}
