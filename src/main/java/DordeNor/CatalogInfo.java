package DordeNor;

import java.util.List;

/**
 * A catalog of a data source and its extra properties.
 */
public class CatalogInfo {

	private final String name;
	private final List properties;

	public CatalogInfo(String name, List properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public String getProperty(String propertyName) {
		return MetadataEntry.property(properties, propertyName);
	}

	public List getProperties() {
		return properties;
	}
}
