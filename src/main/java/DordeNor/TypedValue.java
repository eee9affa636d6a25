package DordeNor;

/**
 * A value with its java.sql.Types type (-99 when the type is not known).
 */
public class TypedValue {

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
}
