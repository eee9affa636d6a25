package DordeNor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * The JDBC result set of the driver: reads the rows of a record source. Columns are found by label or name,
 * without case; values are converted to the type asked for.
 */
public class EbayResultSet implements ResultSet, StatementAwareResultSet {

	private final RecordSource records;
	private final SessionContext session;
	private ColumnDescriptor[] columns;
	private AbstractStatement statement;
	private boolean wasNull;
	private boolean closed;
	private int fetchHint;
	private int row = -1;
	private boolean afterLast;

	public EbayResultSet(RecordSource records, SessionContext session) throws SQLException {
		this.records = records;
		this.session = session;
		initialize0();
	}

	private void initialize0() throws SQLException {
		try {
			columns = records.getColumns();
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
		if (columns == null) {
			columns = new ColumnDescriptor[0];
		}
		row = -1;
		afterLast = false;
	}

	@Override
	public void setStatement(AbstractStatement statement) {
		this.statement = statement;
	}

	@Override
	public void setFetchHint(int hint) {
		this.fetchHint = hint;
	}

	@Override
	public void initialize() throws Exception {
		initialize0();
	}

	RecordSource getRecords() {
		return records;
	}

	private SQLException readOnly() {
		return new SQLFeatureNotSupportedException(Messages.getMessage("The result set is read-only."));
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new GeneralSQLException(Messages.getMessage("The result set is closed."));
		}
	}

	private int index(int columnIndex) throws SQLException {
		checkOpen();
		if (columnIndex < 1 || columnIndex > columns.length) {
			throw new GeneralSQLException(Messages.format("Index out of range: The index must be between 1 and {0}.", columns.length));
		}
		return columnIndex - 1;
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		for (int i = 0; i < columns.length; i++) {
			if (columnLabel.equalsIgnoreCase(columns[i].getLabel())) {
				return i + 1;
			}
		}
		for (int i = 0; i < columns.length; i++) {
			if (columnLabel.equalsIgnoreCase(columns[i].getColumnName())
					|| columnLabel.equalsIgnoreCase(columns[i].getQualifiedName())) {
				return i + 1;
			}
		}
		throw new GeneralSQLException(Messages.format("Column [{0}] was not found in the result set.", columnLabel));
	}

	/**
	 * The value of a column as the type asked for, NULL as null.
	 */
	private Object value(int columnIndex, int type) throws SQLException {
		int i = index(columnIndex);
		if (row < 0 || afterLast) {
			throw new GeneralSQLException(Messages.getMessage("You must iterate through the result set and check for the next row before reading from it."));
		}
		try {
			Object v = records.getValue(i, type);
			v = ValueFormatter.DEFAULT.convert(v, type, columns[i].getScale());
			wasNull = v == null;
			return v;
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
	}

	/**
	 * A value of the engine as JDBC gives it: dates and times as java.sql values.
	 */
	static Object toJdbc(Object v, int type) {
		if (v instanceof TextPattern) {
			Timestamp ts = ((TextPattern) v).toTimestamp();
			if (type == Types.DATE) {
				return new Date(ts.getTime());
			}
			if (type == Types.TIME) {
				return new Time(ts.getTime());
			}
			return ts;
		}
		return v;
	}

	@Override
	public boolean next() throws SQLException {
		checkOpen();
		if (fetchHint == 1 || afterLast) {
			return false;
		}
		try {
			if (records.next()) {
				row++;
				return true;
			}
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
		afterLast = true;
		return false;
	}

	@Override
	public boolean previous() throws SQLException {
		checkOpen();
		try {
			if (records.previous()) {
				if (!afterLast) {
					row--;
				}
				afterLast = false;
				return true;
			}
			return false;
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
	}

	@Override
	public boolean absolute(int r) throws SQLException {
		checkOpen();
		try {
			if (records.absolute(r - 1)) {
				row = r - 1;
				afterLast = false;
				return r > 0;
			}
			return false;
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		return absolute(row + 1 + rows);
	}

	@Override
	public boolean first() throws SQLException {
		return absolute(1);
	}

	@Override
	public boolean last() throws SQLException {
		try {
			int count = records.getRowCount();
			return count > 0 && absolute(count);
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
	}

	@Override
	public void beforeFirst() throws SQLException {
		absolute(0);
		row = -1;
	}

	@Override
	public void afterLast() throws SQLException {
		while (next()) {
		}
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return row < 0;
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return afterLast;
	}

	@Override
	public boolean isFirst() throws SQLException {
		return row == 0 && !afterLast;
	}

	@Override
	public boolean isLast() throws SQLException {
		try {
			return !afterLast && row >= 0 && row == records.getRowCount() - 1;
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
	}

	@Override
	public int getRow() throws SQLException {
		return row < 0 || afterLast ? 0 : row + 1;
	}

	@Override
	public void close() throws SQLException {
		if (!closed) {
			closed = true;
			try {
				records.close();
			} catch (Exception e) {
				throw ExceptionTranslator.translate(e);
			}
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		return (String) value(columnIndex, Types.VARCHAR);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		Object v = value(columnIndex, Types.BOOLEAN);
		return v != null && (Boolean) v;
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		Object v = value(columnIndex, Types.INTEGER);
		return v == null ? 0 : ((Number) v).byteValue();
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		Object v = value(columnIndex, Types.INTEGER);
		return v == null ? 0 : ((Number) v).shortValue();
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		Object v = value(columnIndex, Types.INTEGER);
		return v == null ? 0 : ((Number) v).intValue();
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		Object v = value(columnIndex, Types.BIGINT);
		return v == null ? 0 : ((Number) v).longValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		Object v = value(columnIndex, Types.DOUBLE);
		return v == null ? 0 : ((Number) v).floatValue();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		Object v = value(columnIndex, Types.DOUBLE);
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal d = getBigDecimal(columnIndex);
		return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return (BigDecimal) value(columnIndex, Types.DECIMAL);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		Object v = value(columnIndex, Types.VARBINARY);
		return v instanceof byte[] ? (byte[]) v : null;
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		return (Date) toJdbc(value(columnIndex, Types.DATE), Types.DATE);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		return (Time) toJdbc(value(columnIndex, Types.TIME), Types.TIME);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return (Timestamp) toJdbc(value(columnIndex, Types.TIMESTAMP), Types.TIMESTAMP);
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return getDate(columnIndex);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return getTime(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return getTimestamp(columnIndex);
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		String s = getString(columnIndex);
		return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		String s = getString(columnIndex);
		return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		int i = index(columnIndex);
		Object v;
		try {
			v = records.getValue(i, Types.LONGVARBINARY);
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
		wasNull = v == null;
		if (v instanceof InputStream) {
			return (InputStream) v;
		}
		byte[] b = getBytes(columnIndex);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		String s = getString(columnIndex);
		return s == null ? null : new StringReader(s);
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		int type = columns[index(columnIndex)].getDataType();
		return toJdbc(value(columnIndex, type), type);
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return getObject(columnIndex);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object v;
		if (type == String.class) {
			v = getString(columnIndex);
		} else if (type == Integer.class) {
			v = value(columnIndex, Types.INTEGER);
		} else if (type == Long.class) {
			v = value(columnIndex, Types.BIGINT);
		} else if (type == Double.class) {
			v = value(columnIndex, Types.DOUBLE);
		} else if (type == BigDecimal.class) {
			v = value(columnIndex, Types.DECIMAL);
		} else if (type == Boolean.class) {
			v = value(columnIndex, Types.BOOLEAN);
		} else if (type == Timestamp.class) {
			v = getTimestamp(columnIndex);
		} else if (type == Date.class) {
			v = getDate(columnIndex);
		} else if (type == Time.class) {
			v = getTime(columnIndex);
		} else {
			v = getObject(columnIndex);
		}
		return type.cast(v);
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException {
		return getArray(findColumn(columnLabel));
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		String s = getString(columnIndex);
		try {
			return s == null ? null : new URL(s);
		} catch (java.net.MalformedURLException e) {
			throw new GeneralSQLException(e.getMessage(), e);
		}
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
	}

	@Override
	public String getCursorName() throws SQLException {
		AbstractQueryStatement s = statement == null ? null : statement.getStatement();
		return s == null ? null : s.getCursorName();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return session.createClassFactory().createResultSetMetaData(session, columns, null);
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return FETCH_FORWARD;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
	}

	@Override
	public int getFetchSize() throws SQLException {
		return 0;
	}

	@Override
	public int getType() throws SQLException {
		return TYPE_FORWARD_ONLY;
	}

	@Override
	public int getConcurrency() throws SQLException {
		return CONCUR_READ_ONLY;
	}

	@Override
	public int getHoldability() throws SQLException {
		return CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return false;
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return false;
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return false;
	}

	@Override
	public Statement getStatement() throws SQLException {
		return statement instanceof Statement ? (Statement) statement : null;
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

	@Override
	public void updateNull(int a0) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBoolean(int a0, boolean a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateByte(int a0, byte a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateShort(int a0, short a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateInt(int a0, int a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateLong(int a0, long a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateFloat(int a0, float a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDouble(int a0, double a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateString(int a0, String a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBytes(int a0, byte[] a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDate(int a0, Date a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTime(int a0, Time a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTimestamp(int a0, Timestamp a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(int a0, Object a1, int a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(int a0, Object a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNull(String a0) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBoolean(String a0, boolean a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateByte(String a0, byte a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateShort(String a0, short a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateInt(String a0, int a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateLong(String a0, long a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateFloat(String a0, float a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDouble(String a0, double a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateString(String a0, String a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBytes(String a0, byte[] a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDate(String a0, Date a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTime(String a0, Time a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTimestamp(String a0, Timestamp a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(String a0, Object a1, int a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(String a0, Object a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void insertRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void deleteRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void refreshRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		throw readOnly();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRef(int a0, Ref a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRef(String a0, Ref a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int a0, Blob a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String a0, Blob a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int a0, Clob a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String a0, Clob a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateArray(int a0, Array a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateArray(String a0, Array a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRowId(int a0, RowId a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRowId(String a0, RowId a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNString(int a0, String a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNString(String a0, String a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int a0, NClob a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String a0, NClob a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateSQLXML(int a0, SQLXML a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateSQLXML(String a0, SQLXML a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int a0, InputStream a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String a0, InputStream a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int a0, Reader a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String a0, Reader a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int a0, Reader a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String a0, Reader a1, long a2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int a0, Reader a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String a0, Reader a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int a0, InputStream a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int a0, InputStream a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int a0, Reader a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String a0, InputStream a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String a0, InputStream a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String a0, Reader a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int a0, InputStream a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String a0, InputStream a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int a0, Reader a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String a0, Reader a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int a0, Reader a1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String a0, Reader a1) throws SQLException {
		throw readOnly();
	}
}
