package DordeNor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The columns of a result set of the driver, as their descriptors tell.
 */
public class EbayResultSetMetaData implements ResultSetMetaData {

	private final ColumnDescriptor[] columns;

	public EbayResultSetMetaData(ColumnDescriptor[] columns) {
		this.columns = columns == null ? new ColumnDescriptor[0] : columns;
	}

	private ColumnDescriptor column(int column) throws SQLException {
		if (column < 1 || column > columns.length) {
			throw new GeneralSQLException(Messages.format("Index out of range: The index must be between 1 and {0}.", columns.length));
		}
		return columns[column - 1];
	}

	@Override
	public int getColumnCount() throws SQLException {
		return columns.length;
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return column(column).isAutoIncrement();
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return column(column).isCaseSensitive();
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		return column(column).isSearchable();
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		return column(column).isNullable() ? columnNullable : columnNoNulls;
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		return column(column).isSigned();
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		ColumnDescriptor c = column(column);
		return c.getSize() > 0 ? c.getSize() : Math.max(c.getPrecision(), 0);
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		return column(column).getLabel();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return column(column).getColumnName();
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		String s = column(column).getSchemaName();
		return s == null ? "" : s;
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		ColumnDescriptor c = column(column);
		return SqlTypes.isNumeric(c.getDataType()) ? c.getPrecision() : c.getSize();
	}

	@Override
	public int getScale(int column) throws SQLException {
		return Math.max(column(column).getScale(), 0);
	}

	@Override
	public String getTableName(int column) throws SQLException {
		String t = column(column).getTableName();
		return t == null ? "" : t;
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		String c = column(column).getCatalogName();
		return c == null ? "" : c;
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		return column(column).getDataType();
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		return column(column).getTypeName();
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		return column(column).isReadOnly();
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		return !column(column).isReadOnly();
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		switch (column(column).getDataType()) {
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:
				return Boolean.class.getName();
			case java.sql.Types.TINYINT:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.INTEGER:
				return Integer.class.getName();
			case java.sql.Types.BIGINT:
				return Long.class.getName();
			case java.sql.Types.REAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				return Double.class.getName();
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				return java.math.BigDecimal.class.getName();
			case java.sql.Types.DATE:
				return java.sql.Date.class.getName();
			case java.sql.Types.TIME:
				return java.sql.Time.class.getName();
			case java.sql.Types.TIMESTAMP:
				return java.sql.Timestamp.class.getName();
			case java.sql.Types.BINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:
				return byte[].class.getName();
			default:
				return String.class.getName();
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
