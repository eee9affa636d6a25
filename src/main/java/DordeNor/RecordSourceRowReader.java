package DordeNor;

import java.sql.Types;

/**
 * Reads the rows of a result.
 */
public class RecordSourceRowReader implements RowReader {

	private final RecordSource source;

	public RecordSourceRowReader(RecordSource source) {
		this.source = source;
	}

	@Override
	public boolean next() throws Exception {
		return source.next();
	}

	@Override
	public int getColumnIndex(String name) throws Exception {
		return ColumnLookup.indexOf(source.getColumns(), name, false);
	}

	@Override
	public String getString(int column) throws Exception {
		return column < 0 ? null : (String) source.getValue(column, Types.VARCHAR);
	}

	@Override
	public void close() throws Exception {
		source.close();
	}
}
