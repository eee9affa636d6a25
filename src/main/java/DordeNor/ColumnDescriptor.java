package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of a column of a table or of a result: where it comes from, its name and label,
 * its java.sql.Types type and size, its flags and the extra properties its schema gives it
 * (a list of names and values, one after the other).
 */
public class ColumnDescriptor implements Cloneable {

	private int ordinal;
	private String catalog;
	private String schema;
	private String tableName;
	private String tableAlias;
	private String baseTableName;
	private String name;
	private String alias;
	private String typeName;
	private int dataType;
	private int internalType;
	private int size;
	private int precision;
	private int scale;
	private int radix = 10;
	private boolean generated;
	private boolean ownedByDb;
	private boolean hidden;
	private boolean nullable;
	private boolean readOnly;
	private boolean key;
	private boolean autoIncrement;
	private boolean unique;
	private boolean caseSensitive;
	private boolean searchable = true;
	private boolean signed;
	private String description;
	private String references;
	private String defaultValue;
	private List properties;
	private int flags;
	private int valueKind;

	/**
	 * The full description: the column at ordinal of catalog.schema.tableName (used in a query as
	 * tableAlias), its name and label (alias), its type and internal type code, size, precision and scale,
	 * then the flags and the description, the referenced table and the extra properties.
	 */
	public ColumnDescriptor(int ordinal, String catalog, String schema, String tableName, String tableAlias, String name,
			String alias, int dataType, int internalType, int size, int precision, int scale, boolean generated,
			boolean ownedByDb, boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement,
			String description, String references, List properties) {
		this.ordinal = ordinal;
		this.catalog = catalog;
		this.schema = schema;
		this.tableName = tableName;
		this.tableAlias = tableAlias;
		this.name = name;
		this.alias = alias;
		this.dataType = dataType;
		this.internalType = internalType;
		this.size = size;
		this.precision = precision;
		this.scale = scale;
		this.generated = generated;
		this.ownedByDb = ownedByDb;
		this.hidden = hidden;
		this.nullable = nullable;
		this.readOnly = readOnly;
		this.key = key;
		this.autoIncrement = autoIncrement;
		this.unique = key;
		this.signed = SqlTypes.isNumeric(dataType);
		this.caseSensitive = SqlTypes.isText(dataType);
		this.description = description;
		this.references = references;
		this.properties = properties;
	}

	public ColumnDescriptor(int ordinal, String catalog, String schema, String tableName, String tableAlias, String name,
			String alias, int dataType, int size, int precision, int scale, boolean generated, boolean ownedByDb,
			boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement, String description,
			String references, List properties) {
		this(ordinal, catalog, schema, tableName, tableAlias, name, alias, dataType, 0, size, precision, scale, generated,
				ownedByDb, hidden, nullable, readOnly, key, autoIncrement, description, references, properties);
	}

	public ColumnDescriptor(int ordinal, String catalog, String schema, String tableName, String name, int dataType,
			int internalType, int size, int precision, int scale, boolean generated, boolean ownedByDb, boolean hidden,
			boolean nullable, boolean readOnly, boolean key, boolean autoIncrement, String description, String references,
			List properties) {
		this(ordinal, catalog, schema, tableName, tableName, name, name, dataType, internalType, size, precision, scale,
				generated, ownedByDb, hidden, nullable, readOnly, key, autoIncrement, description, references, properties);
	}

	public ColumnDescriptor(int ordinal, String catalog, String schema, String tableName, String name, int dataType,
			int size, int precision, int scale, boolean generated, boolean ownedByDb, boolean hidden, boolean nullable,
			boolean readOnly, boolean key, boolean autoIncrement, String description, String references, List properties) {
		this(ordinal, catalog, schema, tableName, name, dataType, 0, size, precision, scale, generated, ownedByDb, hidden,
				nullable, readOnly, key, autoIncrement, description, references, properties);
	}

	/**
	 * A nullable column of a type and size.
	 */
	public ColumnDescriptor(String name, int dataType, int size) {
		this(-1, null, null, null, name, dataType, size, size, 0, false, false, false, true, false, false, false, null,
				null, null);
	}

	/**
	 * A text column with a name and a label.
	 */
	public ColumnDescriptor(String name, String alias) {
		this(-1, null, null, null, null, name, alias, java.sql.Types.VARCHAR, 0, 2000, 2000, 0, false, false, false, true,
				true, false, false, null, null, null);
	}

	/**
	 * A copy of source named as a column of another table, with another label.
	 */
	public static ColumnDescriptor of(int ordinal, String tableName, String tableAlias, String name, String alias,
			ColumnDescriptor source) {
		ColumnDescriptor column = source.copy();
		column.ordinal = ordinal;
		column.tableName = tableName;
		column.tableAlias = tableAlias;
		column.name = name;
		column.alias = alias;
		return column;
	}

	/**
	 * A copy of source with another precision and names.
	 */
	public static ColumnDescriptor create(int precision, String catalog, String schema, String tableName, String name,
			ColumnDescriptor source) {
		ColumnDescriptor column = source.copy();
		column.precision = precision;
		column.catalog = catalog;
		column.schema = schema;
		column.tableName = tableName;
		column.name = name;
		return column;
	}

	/**
	 * A copy of source with the names, type and flags given.
	 */
	public static ColumnDescriptor derive(ColumnDescriptor source, String catalog, String schema, String tableName,
			String baseTableName, String baseName, String name, String alias, int dataType, String typeName, int size,
			int precision, int scale, boolean nullable, boolean autoIncrement, boolean readOnly, boolean unique,
			boolean hidden, boolean key, String defaultValue, String description, int flags) {
		ColumnDescriptor column = source.copy();
		column.catalog = catalog;
		column.schema = schema;
		column.tableName = tableName;
		column.baseTableName = baseTableName;
		column.name = name != null ? name : baseName;
		column.alias = alias;
		column.dataType = dataType;
		column.typeName = typeName;
		column.size = size;
		column.precision = precision;
		column.scale = scale;
		column.nullable = nullable;
		column.autoIncrement = autoIncrement;
		column.readOnly = readOnly;
		column.unique = unique;
		column.hidden = hidden;
		column.key = key;
		column.defaultValue = defaultValue;
		column.description = description;
		column.flags = flags;
		return column;
	}

	/**
	 * A copy of source at another ordinal with the values given.
	 */
	public static ColumnDescriptor copyOf(ColumnDescriptor source, int ordinal, String catalog, String schema,
			String tableName, String name, int dataType, int internalType, int size, int precision, int scale,
			boolean generated, boolean ownedByDb, boolean hidden, boolean nullable, boolean readOnly, boolean key,
			boolean autoIncrement, String description, String references, List attributes, List extraProperties) {
		ColumnDescriptor column = new ColumnDescriptor(ordinal, catalog, schema, tableName, name, dataType, internalType,
				size, precision, scale, generated, ownedByDb, hidden, nullable, readOnly, key, autoIncrement, description,
				references, attributes);
		if (extraProperties != null && extraProperties != attributes) {
			column.properties = column.properties == null ? new ArrayList() : new ArrayList(column.properties);
			column.properties.addAll(extraProperties);
		}
		column.alias = source.alias;
		column.typeName = source.typeName;
		column.defaultValue = source.defaultValue;
		column.flags = source.flags;
		column.valueKind = source.valueKind;
		return column;
	}

	public ColumnDescriptor copy() {
		try {
			return (ColumnDescriptor) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getCatalogName() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getSchemaName() {
		return schema;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * The name the query gives the table of the column.
	 */
	public String getTableAlias() {
		return ConfigUtil.isNullOrEmpty(tableAlias) ? tableName : tableAlias;
	}

	public String getTable() {
		return tableName;
	}

	public String getBaseTableName() {
		return ConfigUtil.isNullOrEmpty(baseTableName) ? tableName : baseTableName;
	}

	public String getName() {
		return name;
	}

	public String getColumnName() {
		return name;
	}

	public String getColumn() {
		return name;
	}

	public String getBaseName() {
		return name;
	}

	/**
	 * The label of the column in a result: its alias, else its name.
	 */
	public String getAlias() {
		return ConfigUtil.isNullOrEmpty(alias) ? name : alias;
	}

	public String getLabel() {
		return getAlias();
	}

	public boolean isAliased() {
		return !ConfigUtil.isNullOrEmpty(alias) && !alias.equalsIgnoreCase(name);
	}

	public String getQualifiedName() {
		return ConfigUtil.isNullOrEmpty(tableName) ? name : tableName + "." + name;
	}

	public int getDataType() {
		return dataType;
	}

	public int getSqlType() {
		return dataType;
	}

	public int getType() {
		return dataType;
	}

	public int getInternalType() {
		return internalType;
	}

	public String getTypeName() {
		return ConfigUtil.isNullOrEmpty(typeName) ? SqlTypes.nameOf(dataType) : typeName;
	}

	public int getSize() {
		return size;
	}

	public int getColumnSize() {
		return size;
	}

	public int getLength() {
		return size;
	}

	public int getPrecision() {
		return precision;
	}

	public int getNumericPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public int getNumericScale() {
		return scale;
	}

	public int getDecimalDigits() {
		return scale;
	}

	public int getRadix() {
		return radix;
	}

	public boolean isGeneratedColumn() {
		return generated;
	}

	public boolean isDBGenerated() {
		return generated;
	}

	public boolean isDbGenerated() {
		return generated;
	}

	public boolean isOwnedByDb() {
		return ownedByDb;
	}

	public boolean isOwnedByDB() {
		return ownedByDb;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isKey() {
		return key;
	}

	public boolean isKeyColumn() {
		return key;
	}

	public boolean isPrimaryKey() {
		return key;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public boolean isUnique() {
		return unique;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public boolean isSigned() {
		return signed;
	}

	public String getDescription() {
		return description;
	}

	public String getRemarks() {
		return description;
	}

	public String getReferences() {
		return references;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getFlags() {
		return flags;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	/**
	 * How the values of the column are delivered; 3: as a stream an operation opens on demand.
	 */
	public int getValueKind() {
		return valueKind;
	}

	public void setValueKind(int valueKind) {
		this.valueKind = valueKind;
	}

	public List getAttributes() {
		return properties;
	}

	public List getExtraProperties() {
		return properties;
	}

	/**
	 * The value of an extra property of the column (names compared without case), or null.
	 */
	public String getProperty(String propertyName) {
		return MetadataEntry.property(properties, propertyName);
	}

	public String getAttribute(String propertyName) {
		return getProperty(propertyName);
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
