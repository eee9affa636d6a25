package DordeNor;

/**
 * A prepared query of all the rows of a table, listed by the data source.
 */
public class TableCursor implements Cursor {

	private final DataProvider source;
	private final TableSourceQuery query;
	private final CursorOptions options;
	private RecordSource current;

	public TableCursor(DataProvider source, ExecModel model, TableSourceQuery query, CursorOptions options, ExecContext context) {
		this.source = source;
		this.query = query;
		this.options = options;
		context.register(this);
	}

	@Override
	public RecordSource open(ParameterList params) throws Exception {
		close();
		current = source.execute(new ServiceRequest(new Statement2(query), 1), params, options == null ? 0 : options.mode);
		return current;
	}

	@Override
	public void close() throws Exception {
		if (current != null) {
			current.close();
			current = null;
		}
	}
}
