package DordeNor;

/**
 * A named value of a record, as a record handler receives it.
 */
class Field {

	private final String name;
	private final TypedValue value;

	Field(String name, TypedValue value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public TypedValue getValue() {
		return value;
	}
}
