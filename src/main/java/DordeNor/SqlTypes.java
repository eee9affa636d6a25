package DordeNor;

import java.sql.Types;

/**
 * The java.sql.Types codes of the driver: their JDBC names, the type names of the driver's schemas
 * (string, int, long, double, decimal, bool, datetime, date, time, binary ...) and the classes of type.
 */
public class SqlTypes {

	private static final Object[][] SYSTEM_NAMES = {
			{ "string", Types.VARCHAR }, { "varchar", Types.VARCHAR }, { "nvarchar", Types.NVARCHAR },
			{ "text", Types.LONGVARCHAR }, { "char", Types.CHAR }, { "int", Types.INTEGER }, { "integer", Types.INTEGER },
			{ "smallint", Types.SMALLINT }, { "tinyint", Types.TINYINT }, { "long", Types.BIGINT },
			{ "bigint", Types.BIGINT }, { "double", Types.DOUBLE }, { "float", Types.FLOAT }, { "real", Types.REAL },
			{ "decimal", Types.DECIMAL }, { "numeric", Types.NUMERIC }, { "bool", Types.BOOLEAN },
			{ "boolean", Types.BOOLEAN }, { "bit", Types.BIT }, { "datetime", Types.TIMESTAMP },
			{ "timestamp", Types.TIMESTAMP }, { "date", Types.DATE }, { "time", Types.TIME },
			{ "binary", Types.BINARY }, { "varbinary", Types.VARBINARY }, { "longvarbinary", Types.LONGVARBINARY },
			{ "uuid", Types.VARCHAR } };

	private static final int[] JDBC_CODES = { Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR,
			Types.LONGNVARCHAR, Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
			Types.REAL, Types.FLOAT, Types.DOUBLE, Types.DECIMAL, Types.NUMERIC, Types.DATE, Types.TIME, Types.TIMESTAMP,
			Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY };

	/**
	 * The JDBC name of a type code (VARCHAR, INTEGER ...), OTHER for a code it does not know.
	 */
	public static String nameOf(int sqlType) {
		switch (sqlType) {
			case Types.CHAR: return "CHAR";
			case Types.VARCHAR: return "VARCHAR";
			case Types.LONGVARCHAR: return "LONGVARCHAR";
			case Types.NCHAR: return "NCHAR";
			case Types.NVARCHAR: return "NVARCHAR";
			case Types.LONGNVARCHAR: return "LONGNVARCHAR";
			case Types.BIT: return "BIT";
			case Types.BOOLEAN: return "BOOLEAN";
			case Types.TINYINT: return "TINYINT";
			case Types.SMALLINT: return "SMALLINT";
			case Types.INTEGER: return "INTEGER";
			case Types.BIGINT: return "BIGINT";
			case Types.REAL: return "REAL";
			case Types.FLOAT: return "FLOAT";
			case Types.DOUBLE: return "DOUBLE";
			case Types.DECIMAL: return "DECIMAL";
			case Types.NUMERIC: return "NUMERIC";
			case Types.DATE: return "DATE";
			case Types.TIME: return "TIME";
			case Types.TIMESTAMP: return "TIMESTAMP";
			case Types.BINARY: return "BINARY";
			case Types.VARBINARY: return "VARBINARY";
			case Types.LONGVARBINARY: return "LONGVARBINARY";
			case Types.NULL: return "NULL";
			default: return "OTHER";
		}
	}

	/**
	 * The type name the driver's schemas use for a type code.
	 */
	public static String toSystemTypeName(int sqlType) {
		switch (sqlType) {
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return "int";
			case Types.BIGINT: return "long";
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return "double";
			case Types.DECIMAL:
			case Types.NUMERIC:
				return "decimal";
			case Types.BIT:
			case Types.BOOLEAN:
				return "bool";
			case Types.TIMESTAMP: return "datetime";
			case Types.DATE: return "date";
			case Types.TIME: return "time";
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return "binary";
			default: return "string";
		}
	}

	/**
	 * The type code of a type name, a schema's (string, int, datetime ...) or a JDBC name; VARCHAR when unknown.
	 */
	public static int toType(String typeName) {
		if (typeName == null) {
			return Types.VARCHAR;
		}
		String name = typeName.trim().toLowerCase();
		int paren = name.indexOf('(');
		if (paren > 0) {
			name = name.substring(0, paren).trim();
		}
		for (Object[] entry : SYSTEM_NAMES) {
			if (entry[0].equals(name)) {
				return (Integer) entry[1];
			}
		}
		for (int code : JDBC_CODES) {
			if (nameOf(code).equalsIgnoreCase(name)) {
				return code;
			}
		}
		return Types.VARCHAR;
	}

	public static boolean isNumeric(int sqlType) {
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
				return true;
			default:
				return false;
		}
	}

	public static boolean isText(int sqlType) {
		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				return true;
			default:
				return false;
		}
	}

	public static boolean isDateTime(int sqlType) {
		return sqlType == Types.DATE || sqlType == Types.TIME || sqlType == Types.TIMESTAMP;
	}

	public static boolean isBinary(int sqlType) {
		return sqlType == Types.BINARY || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY;
	}

	/**
	 * The name of the type of a column as the data source names it: its SystemDataType property, else the
	 * schema type name of its type code.
	 */
	public static String typeNameOf(ColumnDescriptor column) {
		String name = column.getProperty("SystemDataType");
		return ConfigUtil.isNullOrEmpty(name) ? toSystemTypeName(column.getDataType()) : name;
	}
}
