package DordeNor;

/**
 * Analyses a request for the data source: which parts of the query (columns, conditions, function
 * calls) the source can take itself.
 */
public interface RequestHandler {

	RequestContext2 process(ServiceRequest request) throws Exception;
}
