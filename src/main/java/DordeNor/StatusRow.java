package DordeNor;

/**
 * A row of a CDATA_SYNC_STATUS table as read by the handler of its layout, with the query it belongs to.
 */
class StatusRow {

	public final ColumnDescriptor[] columns;
	public final Object[] values;
	private StatusHandler owner;
	private TableSource query;

	public StatusRow(ColumnDescriptor[] columns, Object[] values) {
		this.columns = columns;
		this.values = values;
	}

	public void setOwner(StatusHandler owner) {
		this.owner = owner;
	}

	public TableSource getQuery() {
		return query;
	}

	public void setQuery(TableSource query) {
		this.query = query;
	}

	/**
	 * The value of a column of the newest layout, as the handler that read the row works it out.
	 */
	public Object get(String name) throws Exception {
		return owner.getValue(name, this);
	}
}
