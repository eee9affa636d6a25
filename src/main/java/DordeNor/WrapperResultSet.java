package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a data source's result read by the select list of a statement: each column of the list takes its
 * value from the result's column of the same name (of the same label when the source names its columns by the
 * aliases of the query), or computes it as the resolution of the list's columns says. The rows are read from
 * the result a batch at a time.
 */
class WrapperResultSet extends QueryResultSet {

	private static final int BATCH_SIZE = 100;

	WrapperResultSet(RecordSource source, TableSource select, ExecutionContext context) throws Exception {
		this(source, select, context, false);
	}

	WrapperResultSet(RecordSource source, TableSource select, ExecutionContext context, boolean byLabel) throws Exception {
		super(new ArrayList<ConfigSource>(), select, context, null);
		setRowSource(new SourceRows(source, byLabel));
	}

	/**
	 * The rows of the result, as named values.
	 */
	private static class SourceRows implements ResultSource {

		private final RecordSource source;
		private final String[] names;
		private boolean more = true;

		SourceRows(RecordSource source, boolean byLabel) throws Exception {
			this.source = source;
			ColumnDescriptor[] columns = source.getColumns();
			names = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				names[i] = byLabel ? columns[i].getLabel() : columns[i].getName();
			}
		}

		@Override
		public void reset() throws Exception {
			more = false;
			source.close();
		}

		@Override
		public boolean hasMore() {
			return more;
		}

		/**
		 * There are no pages to name: the rows are read from the result.
		 */
		@Override
		public String readLine() {
			return null;
		}

		@Override
		public List<ConfigSource> getRecords() throws Exception {
			List<ConfigSource> rows = new ArrayList<ConfigSource>();
			while (rows.size() < BATCH_SIZE && (more = source.next())) {
				ConfigSource row = RowSetFactory.createRowSet();
				for (int i = 0; i < names.length; i++) {
					Object value = source.getValue(i);
					row.set(names[i], value == null ? null : ValueFormatter.DEFAULT.format(value));
				}
				rows.add(row);
			}
			return rows;
		}

		@Override
		public List<ConfigSource> getWarnings() {
			return new ArrayList<ConfigSource>();
		}

		@Override
		public TableMeta getResultSet() throws Exception {
			return new TableMeta(source.getColumns());
		}
	}
}
