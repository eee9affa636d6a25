package DordeNor;

/**
 * A rule that replaces a query by several queries the data source can answer (for example one per
 * value of an IN list); null when the rule does not apply to the query.
 */
public interface ItemFilter {

	ServiceRequest[] expand(Request2 connection, ServiceRequest request) throws ConfigException;
}
