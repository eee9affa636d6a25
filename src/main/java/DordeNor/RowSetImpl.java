package DordeNor;

/**
 * A row over the attributes of an {@link Attribute}: it shares their storage, so setting a
 * value in one sets it in the other.
 */
public class RowSetImpl extends RowSet {

	private final Attribute source;

	public RowSetImpl(Attribute source) {
		super(source.getName(), source);
		this.source = source;
	}

	/**
	 * Returns the attributes the row is built on.
	 */
	public Attribute getSource() {
		return source;
	}
}
