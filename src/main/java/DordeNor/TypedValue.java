package DordeNor;

/**
 * A value with its java.sql.Types type (-99 when the type is not known).
 */
public class TypedValue implements ResultValue {

	private Object value;
	private final int type;

	public TypedValue(Object value, int type) {
		this.value = value;
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Sets the value even where setValue is refused.
	 */
	public void assignValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	/**
	 * Whether the value is unknown (null).
	 */
	@Override
	public boolean isUnknown() {
		return value == null;
	}

	/**
	 * Orders the values (numbers by their value, other values by their text); an unknown value comes first.
	 */
	@Override
	public int compareTo(ResultValue other) {
		Object o = other instanceof TypedValue ? ((TypedValue) other).value : other;
		if (value == null || o == null) {
			return value == null ? (o == null ? 0 : -1) : 1;
		}
		Integer c = ExecutionPlan.compareValues(value, o);
		return c != null ? c : value.toString().compareTo(o.toString());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TypedValue && java.util.Objects.equals(value, ((TypedValue) other).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}
}
