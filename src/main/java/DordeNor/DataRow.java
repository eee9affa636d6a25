package DordeNor;

/**
 * A row of named values, some of them with several values.
 */
class DataRow extends ConfigSource {

	/**
	 * The row as the queues of rows hold it.
	 */
	public Object toObject() {
		return this;
	}
}
