package DordeNor;

/**
 * The query of all the rows of one table: SELECT * FROM table.
 */
public class TableSourceQuery extends Criteria {

	public TableSourceQuery(SqlSource table) {
		super((ApiContext) null);
		CloneableList<Column> columns = new CloneableList<Column>();
		columns.add(new WildcardColumn());
		setColumns(columns);
		setTable(table);
	}

	@Override
	public Object clone() {
		TableSourceQuery q = new TableSourceQuery(null);
		q.copyFrom(this);
		return q;
	}
}
