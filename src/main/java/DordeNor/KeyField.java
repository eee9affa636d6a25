package DordeNor;

/**
 * A field of the key of a record: the handler keeps it in front of the other fields.
 */
class KeyField extends Field {

	KeyField(String name, TypedValue value) {
		super(name, value);
	}
}
