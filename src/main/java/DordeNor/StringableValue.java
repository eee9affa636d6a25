/*
 * A typed value that carries its own display text, which toString returns in place of the value.
 * Plain setValue calls are ignored, so only assignValue changes the held value, while the text
 * stays fixed. copy keeps the value, the text and the type.
 */
package DordeNor;

public class StringableValue extends TypedValue {

	private String text;
	public static StringableValue ONE = new StringableValue(1, "1");
    public static StringableValue NULL_VALUE = new StringableValue(null, "<null>");

	public StringableValue(Object value, String text) {
		// Without a kind, -99 is passed to the base type.
		this(value, text, -99);
	}

	public StringableValue(Object value, String text, int kind) {
		super(value, kind);
		this.text = text;
	}

    public ResultValue copy () throws Exception {
        return new StringableValue(getValue(), this.text, getType());
    }

    /**
     * Ignoring setValue keeps the value and its text in step for callers that assign through the
     * general interface.
     */
    @Override
    public void setValue(Object value) {
        // assignments through setValue are ignored
    }

    @Override
    public void assignValue(Object value) {
        super.setValue(value);
    }

    @Override
    public String toString() {
        // Null text falls back to NULL_VALUE's text, "<null>".
        return text==null?NULL_VALUE.toString():text;
    }
}
