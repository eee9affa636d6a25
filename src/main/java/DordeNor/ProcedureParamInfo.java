package DordeNor;

import java.util.List;

/**
 * A parameter of a stored procedure: its procedure, name, direction (a java.sql.DatabaseMetaData
 * procedureColumn constant), type, size, whether it is required, its description and position.
 */
public class ProcedureParamInfo {

	private final String catalog;
	private final String schema;
	private final String procedure;
	private final String name;
	private final int direction;
	private final int dataType;
	private final String dataTypeName;
	private final int length;
	private final int precision;
	private final int scale;
	private final boolean nullable;
	private final boolean required;
	private final String description;
	private final int ordinal;
	private final List properties;

	public ProcedureParamInfo(String catalog, String schema, String procedure, String name, int direction, int dataType,
			String dataTypeName, int length, int precision, int scale, boolean nullable, boolean required,
			String description, int ordinal, List properties) {
		this.catalog = catalog;
		this.schema = schema;
		this.procedure = procedure;
		this.name = name;
		this.direction = direction;
		this.dataType = dataType;
		this.dataTypeName = dataTypeName;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.required = required;
		this.description = description;
		this.ordinal = ordinal;
		this.properties = properties;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getProcedure() {
		return procedure;
	}

	public String getName() {
		return name;
	}

	public String getColumn() {
		return name;
	}

	public int getDirection() {
		return direction;
	}

	public int getDataType() {
		return dataType;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public int getLength() {
		return length;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isRequired() {
		return required;
	}

	public String getDescription() {
		return description;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getProperty(String propertyName) {
		return MetadataEntry.property(properties, propertyName);
	}
}
