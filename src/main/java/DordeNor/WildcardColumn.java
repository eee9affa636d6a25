package DordeNor;

/**
 * All the columns of the sources, *, or of one table, table.*.
 */
public class WildcardColumn extends Column {

	public WildcardColumn() {
		super(null, "*", null);
	}

	public WildcardColumn(SqlSource table) {
		super(table, "*", null);
	}

	public String getTableName() {
		return table == null ? null : table.getName();
	}

	@Override
	public String getColumnName() {
		return "*";
	}

	@Override
	public Object clone() {
		WildcardColumn c = new WildcardColumn();
		c.copyFrom(this);
		return c;
	}
}
