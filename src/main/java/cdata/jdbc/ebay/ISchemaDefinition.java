/*
 * Contract for listing schema names and fetching one schema's text by name.
 */
package cdata.jdbc.ebay;

import java.util.List;

public interface ISchemaDefinition {
	List<String> listSchemas();
	/**
	 * Declared to throw any Exception, so callers must catch or propagate it.
	 */
	String getSchema(String s) throws Exception;
}
