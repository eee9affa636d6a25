package DordeNor;

/**
 * Tests of the flags of a statement about the format of its values.
 */
public class FormatUtil {

	/**
	 * Whether the dates of the statement are passed as they are (a raw statement, see {@link ExecutionMode}).
	 */
	public static boolean skipsDateConversion(int flags) {
		return ExecutionMode.isRaw(flags);
	}
}
