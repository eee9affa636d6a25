package DordeNor;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.Collection;
import java.util.List;

/**
 * The types, sizes and names of the columns and parameters that schema scripts describe.
 */
public class SchemaUtil {

	/** The size of a text column whose script gives none; a key or a reference to another table gets the smaller one. */
	static final int TEXT_SIZE = 2000;
	static final int KEY_TEXT_SIZE = 255;

	/**
	 * Whether the name is that of a system script or procedure (<code>sys_...</code>).
	 */
	public static boolean isSystemName(String name) {
		return name != null && name.toLowerCase().startsWith("sys_");
	}

	/**
	 * The java.sql.Types code of a script's data type (string, int, datetime ...).
	 */
	public static int getSqlType(String dataType) {
		return SqlTypes.toType(dataType);
	}

	/**
	 * The data type the driver knows the script's type as (in lower case), or null when it does not know it.
	 */
	public static String mapTypeName(String dataType) {
		if (ConfigUtil.isNullOrEmpty(dataType)) {
			return null;
		}
		String name = dataType.trim().toLowerCase();
		if (name.startsWith("xs:")) {
			name = name.substring(3);
		}
		if (SqlTypes.toType(name) != Types.VARCHAR || name.equals("string") || name.equals("varchar")) {
			return name;
		}
		return null;
	}

	/**
	 * The type code the columns of the driver keep beside the java.sql.Types one: that of the type's name.
	 */
	public static int getTypeFlag(String typeName) {
		return SqlTypes.toType(typeName);
	}

	/**
	 * The size, precision and scale of a column of the type, from those its script gives (null when it gives
	 * none): a text is 2000 long (255 for a key or a reference), a number as precise as its type.
	 */
	public static int[] computeColumnSizes(ConnectionSettings config, int sqlType, String columnSize, String precision,
			String scale, boolean keyOrReference) {
		int size;
		int digits;
		int places = ConfigUtil.toInt(scale, 0);
		switch (sqlType) {
			case Types.TINYINT: digits = 3; break;
			case Types.SMALLINT: digits = 5; break;
			case Types.INTEGER: digits = 10; break;
			case Types.BIGINT: digits = 19; break;
			case Types.REAL: digits = 7; break;
			case Types.FLOAT:
			case Types.DOUBLE: digits = 15; break;
			case Types.DECIMAL:
			case Types.NUMERIC: digits = 38; places = ConfigUtil.toInt(scale, 4); break;
			case Types.BIT:
			case Types.BOOLEAN: digits = 1; break;
			case Types.DATE: digits = 10; break;
			case Types.TIME: digits = 8; break;
			case Types.TIMESTAMP: digits = 23; places = ConfigUtil.toInt(scale, 3); break;
			default:
				size = ConfigUtil.toInt(columnSize, keyOrReference ? KEY_TEXT_SIZE : TEXT_SIZE);
				return new int[] { size, size, 0 };
		}
		digits = ConfigUtil.toInt(precision, digits);
		size = ConfigUtil.toInt(columnSize, digits);
		return new int[] { size, digits, places };
	}

	/**
	 * A parameter of a procedure; <code>paramType</code> is IN, INOUT, OUT, RETURN_VALUE or RESULT_COLUMN.
	 */
	public static ProcedureParamInfo createParameter(String catalog, String schema, String procedure, String name,
			String paramType, boolean required, String dataType, String columnSize, String scale, String description,
			int ordinal, List properties) {
		int direction;
		String p = paramType == null ? "" : paramType.toUpperCase();
		if (p.equals("IN") || p.equals("INPUT")) {
			direction = DatabaseMetaData.procedureColumnIn;
		} else if (p.equals("INOUT")) {
			direction = DatabaseMetaData.procedureColumnInOut;
		} else if (p.equals("OUT") || p.equals("OUTPUT")) {
			direction = DatabaseMetaData.procedureColumnOut;
		} else if (p.startsWith("RETURN")) {
			direction = DatabaseMetaData.procedureColumnReturn;
		} else if (p.startsWith("RESULT")) {
			direction = DatabaseMetaData.procedureColumnResult;
		} else {
			direction = DatabaseMetaData.procedureColumnUnknown;
		}
		String typeName = mapTypeName(dataType);
		if (typeName == null) {
			typeName = "string";
		}
		int sqlType = getSqlType(typeName);
		int[] sizes = computeColumnSizes(null, sqlType, columnSize, null, scale, false);
		return new ProcedureParamInfo(catalog, schema, procedure, name, direction, sqlType, typeName, sizes[0], sizes[1],
				sizes[2], !required, required, description, ordinal, properties);
	}

	/**
	 * The name in brackets, as the driver's SQL quotes a name.
	 */
	public static String escapeIdentifier(String name) {
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * Whether a script describes the table: in the schema folder or among the scripts of the jar.
	 */
	public static SchemaSource getSchemaSource(String location, Collection<String> resources, String tableName) {
		String fileName = tableName + ".rsd";
		if (new File(ConfigUtil.combinePath(location, fileName)).isFile() || resources.contains(fileName)) {
			return SchemaSource.FROM_SCRIPTINFO;
		}
		return SchemaSource.NONE;
	}

	/**
	 * The name of the kind of statement (<code>SELECT</code>, <code>INSERT</code> ...).
	 */
	public static String describe(StatementType type) {
		return type == null ? StatementType.UNKNOWN.name() : type.name();
	}

	/**
	 * The columns of the table, as the connection gives them.
	 */
	public static TableMeta loadSchema(Request2 connection, String tableName) throws ConfigException {
		return connection.getColumnMetas(null, null, tableName);
	}

	/**
	 * How a value of the SQL type is written in JSON: numbers and booleans as such, else as given.
	 */
	public static ValueKind toValueKind(int sqlType, ValueKind otherwise) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return ValueKind.NUMBER;
		case Types.BIT:
		case Types.BOOLEAN:
			return ValueKind.BOOLEAN;
		default:
			return otherwise;
		}
	}
}
