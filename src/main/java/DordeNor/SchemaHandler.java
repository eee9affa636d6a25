package DordeNor;

/**
 * Writes a schema document (of a table a script describes) as the answer to a request.
 */
public interface SchemaHandler {

	void init(RequestContext context, ItemData item) throws ConfigException;

	void beforeWrite(RequestContext context) throws ConfigException;

	void buildSchema(RequestContext context) throws ConfigException;

	/**
	 * Writes the error in place of the schema.
	 */
	void handleError(RequestContext context, ConfigException exception) throws ConfigException;
}
