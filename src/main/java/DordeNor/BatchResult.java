package DordeNor;

/**
 * The outcome of writing rows: the count of rows affected, the error that stopped the writing and the latest
 * time found in the time check column. In a JDBC batch, one result stands for one statement of the batch.
 */
public class BatchResult {

	public int affected;
	public Exception error;
	public TimeMark maxTime;
	/** What the result stands for, such as the row of a batch. */
	public Object value;

	public BatchResult() {
	}

	public BatchResult(Object value) {
		this.value = value;
	}

	/**
	 * Adds the rows of another result, keeps its error if this one has none and the later of the two times.
	 */
	public void merge(BatchResult other) {
		if (other == null) {
			return;
		}
		affected += other.affected;
		if (error == null) {
			error = other.error;
		}
		if (maxTime == null || other.maxTime != null && other.maxTime.compareTo(maxTime) > 0) {
			maxTime = other.maxTime == null ? maxTime : other.maxTime;
		}
	}

	public int getUpdateCount() {
		return affected;
	}

	public void setUpdateCount(int count) {
		affected = count;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}
}
