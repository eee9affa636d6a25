package DordeNor;

/**
 * The type of a SQL constant.
 */
public enum DataType {
	UNKNOWN,
	NULL,
	STRING,
	NUMBER,
	BOOLEAN,
	DATETIME
}
