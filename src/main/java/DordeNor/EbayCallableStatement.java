package DordeNor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

/**
 * The JDBC callable statement of the driver: EXEC of a stored procedure. Parameters are set by position or by
 * name; the output parameters are the columns of the first row of the procedure's result.
 */
public class EbayCallableStatement extends EbayPreparedStatement implements CallableStatement {

	private final Hashtable<String, Integer> outTypes = new Hashtable<String, Integer>();
	private EbayResultSet outputs;

	public EbayCallableStatement(String sql, SessionContext conn, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		super(sql, conn, resultSetType, resultSetConcurrency);
	}

	/**
	 * The first row of the last result, where the output parameters are read.
	 */
	private EbayResultSet outputs() throws SQLException {
		if (outputs == null) {
			RecordSource rs = getRecordSource();
			if (rs == null) {
				throw new GeneralSQLException(Messages.getMessage("The statement has not been executed."));
			}
			outputs = new EbayResultSet(rs, wrapper);
			if (!outputs.next()) {
				throw new GeneralSQLException(Messages.getMessage("The procedure returned no output parameters."));
			}
		}
		return outputs;
	}

	@Override
	public boolean execute() throws SQLException {
		outputs = null;
		return super.execute();
	}

	@Override
	public int executeUpdate() throws SQLException {
		outputs = null;
		return super.executeUpdate();
	}

	@Override
	public java.sql.ResultSet executeQuery() throws SQLException {
		outputs = null;
		return super.executeQuery();
	}

	private static String bare(String name) {
		return name != null && name.startsWith("@") ? name.substring(1) : name;
	}

	/**
	 * The column of the result of the parameter at a position: the column of its name, or the column at that position.
	 */
	private int column(int parameterIndex) throws SQLException {
		if (parameterIndex >= 1 && parameterIndex <= parameters.size()) {
			try {
				return outputs().findColumn(bare(parameters.get(parameterIndex - 1).getName()));
			} catch (SQLException e) {
				return parameterIndex;
			}
		}
		return parameterIndex;
	}

	private int column(String parameterName) throws SQLException {
		return outputs().findColumn(bare(parameterName));
	}

	/**
	 * The position of a parameter by name (with or without @).
	 */
	private int indexOf(String parameterName) throws SQLException {
		for (int i = 0; i < parameters.size(); i++) {
			if (ConfigUtil.sameText(bare(parameters.get(i).getName()), bare(parameterName))) {
				return i + 1;
			}
		}
		throw new GeneralSQLException(Messages.format("The parameter '{0}' does not exist.", parameterName));
	}

	@Override
	public void registerOutParameter(int a0, int a1) throws SQLException {
		outTypes.put(String.valueOf(a0), Integer.valueOf(a1));
	}

	@Override
	public void registerOutParameter(int a0, int a1, int a2) throws SQLException {
		outTypes.put(String.valueOf(a0), Integer.valueOf(a1));
	}

	@Override
	public boolean wasNull() throws SQLException {
		return outputs != null && outputs.wasNull();
	}

	@Override
	public String getString(int a0) throws SQLException {
		return outputs().getString(column(a0));
	}

	@Override
	public boolean getBoolean(int a0) throws SQLException {
		return outputs().getBoolean(column(a0));
	}

	@Override
	public byte getByte(int a0) throws SQLException {
		return outputs().getByte(column(a0));
	}

	@Override
	public short getShort(int a0) throws SQLException {
		return outputs().getShort(column(a0));
	}

	@Override
	public int getInt(int a0) throws SQLException {
		return outputs().getInt(column(a0));
	}

	@Override
	public long getLong(int a0) throws SQLException {
		return outputs().getLong(column(a0));
	}

	@Override
	public float getFloat(int a0) throws SQLException {
		return outputs().getFloat(column(a0));
	}

	@Override
	public double getDouble(int a0) throws SQLException {
		return outputs().getDouble(column(a0));
	}

	@Override
	public BigDecimal getBigDecimal(int a0, int a1) throws SQLException {
		return outputs().getBigDecimal(column(a0), a1);
	}

	@Override
	public byte[] getBytes(int a0) throws SQLException {
		return outputs().getBytes(column(a0));
	}

	@Override
	public Date getDate(int a0) throws SQLException {
		return outputs().getDate(column(a0));
	}

	@Override
	public Time getTime(int a0) throws SQLException {
		return outputs().getTime(column(a0));
	}

	@Override
	public Timestamp getTimestamp(int a0) throws SQLException {
		return outputs().getTimestamp(column(a0));
	}

	@Override
	public Object getObject(int a0) throws SQLException {
		return outputs().getObject(column(a0));
	}

	@Override
	public BigDecimal getBigDecimal(int a0) throws SQLException {
		return outputs().getBigDecimal(column(a0));
	}

	@Override
	public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException {
		return outputs().getObject(column(a0), a1);
	}

	@Override
	public Ref getRef(int a0) throws SQLException {
		return outputs().getRef(column(a0));
	}

	@Override
	public Blob getBlob(int a0) throws SQLException {
		return outputs().getBlob(column(a0));
	}

	@Override
	public Clob getClob(int a0) throws SQLException {
		return outputs().getClob(column(a0));
	}

	@Override
	public Array getArray(int a0) throws SQLException {
		return outputs().getArray(column(a0));
	}

	@Override
	public Date getDate(int a0, Calendar a1) throws SQLException {
		return outputs().getDate(column(a0), a1);
	}

	@Override
	public Time getTime(int a0, Calendar a1) throws SQLException {
		return outputs().getTime(column(a0), a1);
	}

	@Override
	public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException {
		return outputs().getTimestamp(column(a0), a1);
	}

	@Override
	public void registerOutParameter(int a0, int a1, String a2) throws SQLException {
		outTypes.put(String.valueOf(a0), Integer.valueOf(a1));
	}

	@Override
	public void registerOutParameter(String a0, int a1) throws SQLException {
		outTypes.put(a0, Integer.valueOf(a1));
	}

	@Override
	public void registerOutParameter(String a0, int a1, int a2) throws SQLException {
		outTypes.put(a0, Integer.valueOf(a1));
	}

	@Override
	public void registerOutParameter(String a0, int a1, String a2) throws SQLException {
		outTypes.put(a0, Integer.valueOf(a1));
	}

	@Override
	public URL getURL(int a0) throws SQLException {
		return outputs().getURL(column(a0));
	}

	@Override
	public void setURL(String a0, URL a1) throws SQLException {
		setURL(indexOf(a0), a1);
	}

	@Override
	public void setNull(String a0, int a1) throws SQLException {
		setNull(indexOf(a0), a1);
	}

	@Override
	public void setBoolean(String a0, boolean a1) throws SQLException {
		setBoolean(indexOf(a0), a1);
	}

	@Override
	public void setByte(String a0, byte a1) throws SQLException {
		setByte(indexOf(a0), a1);
	}

	@Override
	public void setShort(String a0, short a1) throws SQLException {
		setShort(indexOf(a0), a1);
	}

	@Override
	public void setInt(String a0, int a1) throws SQLException {
		setInt(indexOf(a0), a1);
	}

	@Override
	public void setLong(String a0, long a1) throws SQLException {
		setLong(indexOf(a0), a1);
	}

	@Override
	public void setFloat(String a0, float a1) throws SQLException {
		setFloat(indexOf(a0), a1);
	}

	@Override
	public void setDouble(String a0, double a1) throws SQLException {
		setDouble(indexOf(a0), a1);
	}

	@Override
	public void setBigDecimal(String a0, BigDecimal a1) throws SQLException {
		setBigDecimal(indexOf(a0), a1);
	}

	@Override
	public void setString(String a0, String a1) throws SQLException {
		setString(indexOf(a0), a1);
	}

	@Override
	public void setBytes(String a0, byte[] a1) throws SQLException {
		setBytes(indexOf(a0), a1);
	}

	@Override
	public void setDate(String a0, Date a1) throws SQLException {
		setDate(indexOf(a0), a1);
	}

	@Override
	public void setTime(String a0, Time a1) throws SQLException {
		setTime(indexOf(a0), a1);
	}

	@Override
	public void setTimestamp(String a0, Timestamp a1) throws SQLException {
		setTimestamp(indexOf(a0), a1);
	}

	@Override
	public void setAsciiStream(String a0, InputStream a1, int a2) throws SQLException {
		setAsciiStream(indexOf(a0), a1, a2);
	}

	@Override
	public void setBinaryStream(String a0, InputStream a1, int a2) throws SQLException {
		setBinaryStream(indexOf(a0), a1, a2);
	}

	@Override
	public void setObject(String a0, Object a1, int a2, int a3) throws SQLException {
		setObject(indexOf(a0), a1, a2, a3);
	}

	@Override
	public void setObject(String a0, Object a1, int a2) throws SQLException {
		setObject(indexOf(a0), a1, a2);
	}

	@Override
	public void setObject(String a0, Object a1) throws SQLException {
		setObject(indexOf(a0), a1);
	}

	@Override
	public void setCharacterStream(String a0, Reader a1, int a2) throws SQLException {
		setCharacterStream(indexOf(a0), a1, a2);
	}

	@Override
	public void setDate(String a0, Date a1, Calendar a2) throws SQLException {
		setDate(indexOf(a0), a1, a2);
	}

	@Override
	public void setTime(String a0, Time a1, Calendar a2) throws SQLException {
		setTime(indexOf(a0), a1, a2);
	}

	@Override
	public void setTimestamp(String a0, Timestamp a1, Calendar a2) throws SQLException {
		setTimestamp(indexOf(a0), a1, a2);
	}

	@Override
	public void setNull(String a0, int a1, String a2) throws SQLException {
		setNull(indexOf(a0), a1, a2);
	}

	@Override
	public String getString(String a0) throws SQLException {
		return outputs().getString(column(a0));
	}

	@Override
	public boolean getBoolean(String a0) throws SQLException {
		return outputs().getBoolean(column(a0));
	}

	@Override
	public byte getByte(String a0) throws SQLException {
		return outputs().getByte(column(a0));
	}

	@Override
	public short getShort(String a0) throws SQLException {
		return outputs().getShort(column(a0));
	}

	@Override
	public int getInt(String a0) throws SQLException {
		return outputs().getInt(column(a0));
	}

	@Override
	public long getLong(String a0) throws SQLException {
		return outputs().getLong(column(a0));
	}

	@Override
	public float getFloat(String a0) throws SQLException {
		return outputs().getFloat(column(a0));
	}

	@Override
	public double getDouble(String a0) throws SQLException {
		return outputs().getDouble(column(a0));
	}

	@Override
	public byte[] getBytes(String a0) throws SQLException {
		return outputs().getBytes(column(a0));
	}

	@Override
	public Date getDate(String a0) throws SQLException {
		return outputs().getDate(column(a0));
	}

	@Override
	public Time getTime(String a0) throws SQLException {
		return outputs().getTime(column(a0));
	}

	@Override
	public Timestamp getTimestamp(String a0) throws SQLException {
		return outputs().getTimestamp(column(a0));
	}

	@Override
	public Object getObject(String a0) throws SQLException {
		return outputs().getObject(column(a0));
	}

	@Override
	public BigDecimal getBigDecimal(String a0) throws SQLException {
		return outputs().getBigDecimal(column(a0));
	}

	@Override
	public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException {
		return outputs().getObject(column(a0), a1);
	}

	@Override
	public Ref getRef(String a0) throws SQLException {
		return outputs().getRef(column(a0));
	}

	@Override
	public Blob getBlob(String a0) throws SQLException {
		return outputs().getBlob(column(a0));
	}

	@Override
	public Clob getClob(String a0) throws SQLException {
		return outputs().getClob(column(a0));
	}

	@Override
	public Array getArray(String a0) throws SQLException {
		return outputs().getArray(column(a0));
	}

	@Override
	public Date getDate(String a0, Calendar a1) throws SQLException {
		return outputs().getDate(column(a0), a1);
	}

	@Override
	public Time getTime(String a0, Calendar a1) throws SQLException {
		return outputs().getTime(column(a0), a1);
	}

	@Override
	public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException {
		return outputs().getTimestamp(column(a0), a1);
	}

	@Override
	public URL getURL(String a0) throws SQLException {
		return outputs().getURL(column(a0));
	}

	@Override
	public RowId getRowId(int a0) throws SQLException {
		return outputs().getRowId(column(a0));
	}

	@Override
	public RowId getRowId(String a0) throws SQLException {
		return outputs().getRowId(column(a0));
	}

	@Override
	public void setRowId(String a0, RowId a1) throws SQLException {
		setRowId(indexOf(a0), a1);
	}

	@Override
	public void setNString(String a0, String a1) throws SQLException {
		setNString(indexOf(a0), a1);
	}

	@Override
	public void setNCharacterStream(String a0, Reader a1, long a2) throws SQLException {
		setNCharacterStream(indexOf(a0), a1, a2);
	}

	@Override
	public void setNClob(String a0, NClob a1) throws SQLException {
		setNClob(indexOf(a0), a1);
	}

	@Override
	public void setClob(String a0, Reader a1, long a2) throws SQLException {
		setClob(indexOf(a0), a1, a2);
	}

	@Override
	public void setBlob(String a0, InputStream a1, long a2) throws SQLException {
		setBlob(indexOf(a0), a1, a2);
	}

	@Override
	public void setNClob(String a0, Reader a1, long a2) throws SQLException {
		setNClob(indexOf(a0), a1, a2);
	}

	@Override
	public NClob getNClob(int a0) throws SQLException {
		return outputs().getNClob(column(a0));
	}

	@Override
	public NClob getNClob(String a0) throws SQLException {
		return outputs().getNClob(column(a0));
	}

	@Override
	public void setSQLXML(String a0, SQLXML a1) throws SQLException {
		setSQLXML(indexOf(a0), a1);
	}

	@Override
	public SQLXML getSQLXML(int a0) throws SQLException {
		return outputs().getSQLXML(column(a0));
	}

	@Override
	public SQLXML getSQLXML(String a0) throws SQLException {
		return outputs().getSQLXML(column(a0));
	}

	@Override
	public String getNString(int a0) throws SQLException {
		return outputs().getNString(column(a0));
	}

	@Override
	public String getNString(String a0) throws SQLException {
		return outputs().getNString(column(a0));
	}

	@Override
	public Reader getNCharacterStream(int a0) throws SQLException {
		return outputs().getNCharacterStream(column(a0));
	}

	@Override
	public Reader getNCharacterStream(String a0) throws SQLException {
		return outputs().getNCharacterStream(column(a0));
	}

	@Override
	public Reader getCharacterStream(int a0) throws SQLException {
		return outputs().getCharacterStream(column(a0));
	}

	@Override
	public Reader getCharacterStream(String a0) throws SQLException {
		return outputs().getCharacterStream(column(a0));
	}

	@Override
	public void setBlob(String a0, Blob a1) throws SQLException {
		setBlob(indexOf(a0), a1);
	}

	@Override
	public void setClob(String a0, Clob a1) throws SQLException {
		setClob(indexOf(a0), a1);
	}

	@Override
	public void setAsciiStream(String a0, InputStream a1, long a2) throws SQLException {
		setAsciiStream(indexOf(a0), a1, a2);
	}

	@Override
	public void setBinaryStream(String a0, InputStream a1, long a2) throws SQLException {
		setBinaryStream(indexOf(a0), a1, a2);
	}

	@Override
	public void setCharacterStream(String a0, Reader a1, long a2) throws SQLException {
		setCharacterStream(indexOf(a0), a1, a2);
	}

	@Override
	public void setAsciiStream(String a0, InputStream a1) throws SQLException {
		setAsciiStream(indexOf(a0), a1);
	}

	@Override
	public void setBinaryStream(String a0, InputStream a1) throws SQLException {
		setBinaryStream(indexOf(a0), a1);
	}

	@Override
	public void setCharacterStream(String a0, Reader a1) throws SQLException {
		setCharacterStream(indexOf(a0), a1);
	}

	@Override
	public void setNCharacterStream(String a0, Reader a1) throws SQLException {
		setNCharacterStream(indexOf(a0), a1);
	}

	@Override
	public void setClob(String a0, Reader a1) throws SQLException {
		setClob(indexOf(a0), a1);
	}

	@Override
	public void setBlob(String a0, InputStream a1) throws SQLException {
		setBlob(indexOf(a0), a1);
	}

	@Override
	public void setNClob(String a0, Reader a1) throws SQLException {
		setNClob(indexOf(a0), a1);
	}

	@Override
	public <T> T getObject(int a0, Class<T> a1) throws SQLException {
		return outputs().getObject(column(a0), a1);
	}

	@Override
	public <T> T getObject(String a0, Class<T> a1) throws SQLException {
		return outputs().getObject(column(a0), a1);
	}
}
