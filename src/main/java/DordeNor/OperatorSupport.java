package DordeNor;

/**
 * What an operation supports of a kind of statement (see {@link TypeRegistry}).
 */
public class OperatorSupport {

	/**
	 * The kinds of statement an operation runs.
	 */
	public enum Mode {
		SELECT, INSERT, UPDATE, DELETE
	}
}
