package DordeNor;

/**
 * A named bag of attributes that rows are built on: see {@link ConfigSource}.
 * {@link ItemData}, the script item, is one.
 */
public class Attribute extends RowSet {

	public Attribute() {
	}

	public Attribute(String name) {
		super(name);
	}

	public Attribute(String name, ConfigSource data) {
		super(name, data);
	}
}
