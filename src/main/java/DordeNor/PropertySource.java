package DordeNor;

/**
 * A named set of properties that scripts read as an item, such as _query.
 */
public interface PropertySource {
	String getName();

	String[] getPropertyNames();

	String getProperty(String name) throws ConfigException;

	/**
	 * Sets a property.
	 * @return the value the property has after it is set
	 */
	String setProperty(String name, String value) throws ConfigException;
}
