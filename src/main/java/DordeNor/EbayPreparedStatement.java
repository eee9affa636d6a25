package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The JDBC prepared statement of the driver: the SQL is parsed once; each parameter (? by position or @name)
 * is set by its position among the parameters of the statement. The value of a named argument of an EXEC
 * (@Name = ?) goes to the procedure's parameter of that name.
 */
public class EbayPreparedStatement extends EbayStatement implements PreparedStatement {

	protected final String sql;
	protected final AbstractQueryStatement prepared;
	protected ParameterList parameters = new ParameterList();
	private final List<String> names = new ArrayList<String>();

	public EbayPreparedStatement(String sql, SessionContext conn, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		super(conn, resultSetType, resultSetConcurrency);
		this.sql = sql;
		this.prepared = createStatement(sql);
		if (prepared.getQuery() != null) {
			ExecStatement call = prepared.getQuery().getProcedureCall();
			int position = 0;
			for (ExpressionWrapper p : prepared.getQuery().getParameters()) {
				position++;
				String name = p.hasName() && !"?".equals(p.getName()) ? p.getName() : String.valueOf(position);
				for (Column argument : call == null ? new CloneableList<Column>() : call.getColumns()) {
					if (argument.getName() != null && argument.getParameter() == p) {
						name = "@" + argument.getName();
					}
				}
				names.add(name);
			}
		}
		clearParameters();
	}

	/**
	 * Sets the parameter at a position (from 1).
	 */
	protected void bind(int index, Object value, int type) throws SQLException {
		if (index < 1 || index > parameters.size()) {
			throw new GeneralSQLException(Messages.format("Index out of range: The index must be between 1 and {0}.", parameters.size()));
		}
		Parameter p = parameters.get(index - 1);
		p.setValue(value);
		p.setType(value == null ? type : Parameter.typeOf(value));
	}

	private void start() throws SQLException {
		clearConfigSources();
		currentStatement = prepared;
		ParameterList copy = new ParameterList();
		for (Parameter p : parameters) {
			copy.add(new Parameter(p.getName(), p.getType(), p.getValue()));
		}
		prepared.setParameters(copy);
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		logStatement("Execute Query: [" + sql + "]");
		try {
			start();
			checkQueryType();
			return executeQueryCore();
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		logStatement("Execute Update: [" + sql + "]");
		try {
			start();
			checkUpdateType();
			return executeUpdateCore(2);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
	}

	@Override
	public boolean execute() throws SQLException {
		logStatement("Execute Statement: [" + sql + "]");
		try {
			start();
			return executeCore();
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
	}

	@Override
	public void addBatch() throws SQLException {
		ParameterList copy = new ParameterList();
		for (Parameter p : parameters) {
			copy.add(new Parameter(p.getName(), p.getType(), p.getValue()));
		}
		addBatchEntry(prepared.getQuery(), copy);
	}

	@Override
	public void clearParameters() throws SQLException {
		parameters = new ParameterList();
		for (String name : names) {
			parameters.add(new Parameter(name, Types.NULL, null));
		}
	}

	/**
	 * The columns of the result, from the last result or, before the statement runs, from a description of the query.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		if (resultSet != null) {
			return resultSet.getMetaData();
		}
		try {
			int mode = prepared.getMode();
			prepared.setMode(ModeFlags.DESCRIBE);
			try {
				RecordSource rs = prepared.execute(new ParameterList());
				ColumnDescriptor[] columns = rs == null ? new ColumnDescriptor[0] : rs.getColumns();
				if (rs != null) {
					rs.close();
				}
				return wrapper.createClassFactory().createResultSetMetaData(wrapper, columns, null);
			} finally {
				prepared.setMode(mode);
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw ExceptionTranslator.translate(e);
		}
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		List<ParameterInfo> infos = new ArrayList<ParameterInfo>();
		for (Parameter p : parameters) {
			infos.add(new ParameterInfo(p.getName(), p.getType()));
		}
		return wrapper.createClassFactory().createPreparedParameterMetaData(infos, null);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		bind(parameterIndex, null, sqlType);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		bind(parameterIndex, null, sqlType);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		bind(parameterIndex, Boolean.valueOf(x), Types.BOOLEAN);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		bind(parameterIndex, Integer.valueOf(x), Types.INTEGER);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		bind(parameterIndex, Integer.valueOf(x), Types.INTEGER);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		bind(parameterIndex, Integer.valueOf(x), Types.INTEGER);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		bind(parameterIndex, Long.valueOf(x), Types.BIGINT);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		bind(parameterIndex, Double.valueOf(x), Types.DOUBLE);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		bind(parameterIndex, Double.valueOf(x), Types.DOUBLE);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		bind(parameterIndex, x, Types.DECIMAL);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		bind(parameterIndex, x, Types.VARCHAR);
	}

	@Override
	public void setNString(int parameterIndex, String x) throws SQLException {
		bind(parameterIndex, x, Types.VARCHAR);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		bind(parameterIndex, x, Types.VARBINARY);
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		bind(parameterIndex, x == null ? null : new TextPattern(x), Types.DATE);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		bind(parameterIndex, x == null ? null : new TextPattern(x), Types.TIME);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		bind(parameterIndex, x == null ? null : new TextPattern(x.toLocalDateTime()), Types.TIMESTAMP);
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		setDate(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		setTime(parameterIndex, x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		setTimestamp(parameterIndex, x);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		setObject(parameterIndex, x);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		setObject(parameterIndex, x);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		if (x instanceof Timestamp) {
			setTimestamp(parameterIndex, (Timestamp) x);
		} else if (x instanceof java.util.Date) {
			bind(parameterIndex, new TextPattern((java.util.Date) x), Types.TIMESTAMP);
		} else if (x instanceof Float) {
			setDouble(parameterIndex, ((Float) x).doubleValue());
		} else if (x instanceof Short || x instanceof Byte) {
			setInt(parameterIndex, ((Number) x).intValue());
		} else {
			bind(parameterIndex, x, Parameter.typeOf(x));
		}
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setAsciiStream(parameterIndex, x);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		setAsciiStream(parameterIndex, x);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		byte[] b = readAll(x);
		bind(parameterIndex, b == null ? null : new String(b, java.nio.charset.StandardCharsets.US_ASCII), Types.VARCHAR);
	}

	@Override
	@Deprecated
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		byte[] b = readAll(x);
		bind(parameterIndex, b == null ? null : new String(b, java.nio.charset.StandardCharsets.UTF_16BE), Types.VARCHAR);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setBinaryStream(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		setBinaryStream(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		bind(parameterIndex, readAll(x), Types.VARBINARY);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		bind(parameterIndex, readAll(reader), Types.VARCHAR);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		setCharacterStream(parameterIndex, value);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		setCharacterStream(parameterIndex, value);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		bind(parameterIndex, x == null ? null : x.toString(), Types.VARCHAR);
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		setBinaryStream(parameterIndex, inputStream);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		setBinaryStream(parameterIndex, inputStream);
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw notSupported();
	}

	protected static SQLException notSupported() {
		return new SQLFeatureNotSupportedException(Messages.getMessage("Feature is not supported."));
	}

	private static byte[] readAll(InputStream in) throws SQLException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new GeneralSQLException(e.getMessage(), e);
		}
	}

	private static String readAll(Reader in) throws SQLException {
		if (in == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} catch (java.io.IOException e) {
			throw new GeneralSQLException(e.getMessage(), e);
		}
	}
}
