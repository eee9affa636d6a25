package DordeNor;

/**
 * How a SQL generator writes statements.
 */
public class FormatOptions implements Serializable2 {
	private boolean resolved;

	/**
	 * Whether parameters that have their values are written as the values.
	 */
	public boolean isResolved() {
		return resolved;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	@Override
	public Object clone() {
		FormatOptions o = new FormatOptions();
		o.resolved = resolved;
		return o;
	}
}
