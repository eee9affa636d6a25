package DordeNor;

/**
 * A result row: see {@link ConfigSource}.
 */
public class RowSet extends Cookie {

	public RowSet() {
	}

	public RowSet(String name) {
		super(name);
	}

	public RowSet(String name, ConfigSource data) {
		super(name, data);
	}
}
