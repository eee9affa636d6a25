package DordeNor;

/**
 * Writes the rows of a source into a table of a database.
 */
public interface RowTransferAction {

	BatchResult execute(RecordSource rows, SqlSource table, WriteOptions options) throws Exception;
}
