package DordeNor;

/**
 * How rows are written into a table of a database.
 *
 * <p>{@link #action} says what is done: 1 the table is created or altered to fit the rows, 2 the rows are
 * written by the bulk writers, 4 they are written as they come. {@link #options} says how the table may
 * change: 1 drop and create it again, 2 add columns, 4 drop columns, 8 rename columns, 16 widen columns,
 * 32 change the type of columns. {@link #replaceFlags} 1 empties the table before the rows are written.</p>
 */
public class WriteOptions implements Cloneable {

	public int action = 1 | 2;
	public int options;
	public int replaceFlags;
	/** Checks before writing: 2 the size of texts against the columns. */
	public int checkOptions = 2;
	/** Fixes of values: 2 cut texts to their column, 4 trim texts. */
	public int fixOptions;
	/** Failures: 1 a text longer than its column stops the writing. */
	public int failOptions;
	/** 0 the table is dropped or emptied outright; else it is kept aside until the rows are written. */
	public int backupMode;
	public int batchSize = 1000;
	public int commitSize;
	public int offset;
	public int queryTimeout;
	public int charSizeMultiplier = 1;
	public boolean batchMode = true;
	public boolean useTransaction = true;
	public boolean caseSensitive;
	public boolean keepState;
	public boolean alwaysUpsert;
	/** The column whose latest time is reported in BatchResult.maxTime, or null. */
	public String maxTimeColumn;
	/** The id of the running query in CacheRegistry, whose suspension stops the writing; or null. */
	public String taskId;

	public boolean hasActionFlag(int flag) {
		return (action & flag) != 0;
	}

	public boolean allowsSchemaChange(int change) {
		return (options & change) != 0;
	}

	public boolean hasReplaceFlag(int flag) {
		return (replaceFlags & flag) != 0;
	}

	public boolean hasCheckOption(int flag) {
		return (checkOptions & flag) != 0;
	}

	public boolean hasFixOption(int flag) {
		return (fixOptions & flag) != 0;
	}

	public boolean hasFailOption(int flag) {
		return (failOptions & flag) != 0;
	}

	@Override
	public WriteOptions clone() {
		try {
			return (WriteOptions) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
