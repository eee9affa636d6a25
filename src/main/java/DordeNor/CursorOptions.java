package DordeNor;

/**
 * How a prepared query runs: the mode of its statement (ModeFlags) and the rows fetched at a time (0: all).
 */
public class CursorOptions {

	public final int mode;
	public final int fetchSize;

	public CursorOptions(int mode, int fetchSize) {
		this.mode = mode;
		this.fetchSize = fetchSize;
	}
}
