package DordeNor;

import java.sql.Types;

/**
 * The definition of a column in CREATE TABLE or ALTER TABLE:
 * name type[(size[, scale])] [NOT NULL] [DEFAULT value] [PRIMARY KEY] [AUTO_INCREMENT].
 */
public class ColumnDef implements Serializable2 {
	public String name;
	/** The SQL type name, such as VARCHAR. */
	public String dataType;
	public String size;
	public String scale;
	public boolean nullable = true;
	public boolean isKey;
	public boolean autoIncrement;
	/** The SQL text of the default value, or null. */
	public String defaultValue;

	/**
	 * The java.sql.Types code of the type name.
	 */
	public int getDataType() {
		String t = dataType == null ? "" : dataType.toUpperCase();
		switch (t) {
		case "CHAR": case "NCHAR":
			return Types.CHAR;
		case "VARCHAR": case "NVARCHAR": case "STRING": case "TEXT": case "NTEXT":
			return Types.VARCHAR;
		case "LONGVARCHAR":
			return Types.LONGVARCHAR;
		case "INT": case "INTEGER":
			return Types.INTEGER;
		case "SMALLINT":
			return Types.SMALLINT;
		case "TINYINT":
			return Types.TINYINT;
		case "BIGINT": case "LONG":
			return Types.BIGINT;
		case "DECIMAL": case "MONEY":
			return Types.DECIMAL;
		case "NUMERIC":
			return Types.NUMERIC;
		case "REAL": case "FLOAT":
			return Types.REAL;
		case "DOUBLE":
			return Types.DOUBLE;
		case "BIT": case "BOOL": case "BOOLEAN":
			return Types.BOOLEAN;
		case "DATE":
			return Types.DATE;
		case "TIME":
			return Types.TIME;
		case "DATETIME": case "TIMESTAMP": case "DATETIME2": case "SMALLDATETIME":
			return Types.TIMESTAMP;
		case "BINARY":
			return Types.BINARY;
		case "VARBINARY":
			return Types.VARBINARY;
		case "BLOB": case "LONGVARBINARY": case "IMAGE":
			return Types.LONGVARBINARY;
		default:
			return Types.OTHER;
		}
	}

	@Override
	public Object clone() {
		ColumnDef c = new ColumnDef();
		c.name = name;
		c.dataType = dataType;
		c.size = size;
		c.scale = scale;
		c.nullable = nullable;
		c.isKey = isKey;
		c.autoIncrement = autoIncrement;
		c.defaultValue = defaultValue;
		return c;
	}
}
