package DordeNor;

/**
 * The flag of the fetch mode of a statement (see {@link ModeFlags}) that runs it raw: its values are passed to
 * the data source as they are, without the conversions of a query (dates in the source's format).
 */
public class ExecutionMode {

	public static final int RAW = 2;

	public static boolean isRaw(int mode) {
		return mode > 0 && (mode & RAW) != 0;
	}
}
