package DordeNor;

/**
 * A prepared query of a table, run through the top of the provider chain so that it is evaluated in memory
 * where the data source cannot.
 */
public class QueryCursor implements Cursor {

	private final ExecModel model;
	private final SqlSource table;
	private final CursorOptions options;
	private RecordSource current;

	public QueryCursor(DataProvider source, ExecModel model, SqlSource table, CursorOptions options, ExecContext context) {
		this.model = model;
		this.table = table;
		this.options = options;
		context.register(this);
	}

	@Override
	public RecordSource open(ParameterList params) throws Exception {
		close();
		current = model.openCursor(new TableSourceQuery(table), params, options == null ? 0 : options.mode, null, table);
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
