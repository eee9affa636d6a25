package DordeNor;

/**
Abstract factory method for creating a query statement attribute.
*/
interface StatementFactory {
    Attribute create(ScriptContext context, QueryNode query)
        throws ServiceException;
}
