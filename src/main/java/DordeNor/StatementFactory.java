package DordeNor;

/**
Abstract factory method for creating a query statement attribute.
*/
interface StatementFactory {
    /**
     * Builds the statement attribute for a request; failures surface as ServiceException.
     */
    Attribute create(RequestContext context, ResponseBody query)
        throws ServiceException;
}
