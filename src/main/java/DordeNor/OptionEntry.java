package DordeNor;

/**
 * An option of a statement: name = value.
 */
public class OptionEntry implements Serializable2 {
	public String name;
	public Object value;

	public OptionEntry(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public Object clone() {
		return new OptionEntry(name, value);
	}
}
