package DordeNor;

/**
 * How the sources of a query are collected.
 */
public class DependencyContext {
	private final boolean resolveNested;

	/**
	 * @param resolveNested collect the sources inside parenthesized joins rather than the joins
	 */
	public DependencyContext(boolean resolveNested) {
		this.resolveNested = resolveNested;
	}

	public boolean isResolveNested() {
		return resolveNested;
	}
}
