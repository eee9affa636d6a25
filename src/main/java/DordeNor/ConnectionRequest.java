package DordeNor;

/**
 * A {@link Request} that reads column metadata from a connection.
 */
class ConnectionRequest extends Request {
	private final EbayConnectionBase connection;

	ConnectionRequest(EbayConnectionBase connection) {
		this.connection = connection;
	}

	@Override
	public ColumnDescriptor[] getColumnMetadata(String catalog, String schema, String table) throws Exception {
		return connection.getTableColumns(catalog, schema, table);
	}
}
