package DordeNor;

/**
 * A parameter of a statement: its name (without @, or its position from 1), its java.sql.Types type and value.
 */
public class Parameter {

	private String name;
	private int type;
	private Object value;

	public Parameter(String name, int type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	/**
	 * A parameter whose type follows its value.
	 */
	public Parameter(String name, Object value) {
		this(name, typeOf(value), value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public int getDataType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The java.sql.Types type of a Java value.
	 */
	static int typeOf(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return java.sql.Types.INTEGER;
		} else if (value instanceof Long) {
			return java.sql.Types.BIGINT;
		} else if (value instanceof Double || value instanceof Float) {
			return java.sql.Types.DOUBLE;
		} else if (value instanceof java.math.BigDecimal) {
			return java.sql.Types.DECIMAL;
		} else if (value instanceof Boolean) {
			return java.sql.Types.BOOLEAN;
		} else if (value instanceof java.sql.Date) {
			return java.sql.Types.DATE;
		} else if (value instanceof java.sql.Time) {
			return java.sql.Types.TIME;
		} else if (value instanceof java.util.Date || value instanceof TextPattern) {
			return java.sql.Types.TIMESTAMP;
		} else if (value instanceof byte[]) {
			return java.sql.Types.VARBINARY;
		}
		return java.sql.Types.VARCHAR;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
