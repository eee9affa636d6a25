/*
 * Wraps a JDBC ResultSet and its Statement as a RecordSource, counting rows as the cursor moves
 * and converting column values on read. Column descriptors are built lazily on first use, either
 * from the result metadata or by the database session when one is given. The session also supplies
 * the value formatter, reads columns, and holds a comma-separated ignoretypeerrors property that
 * decides which conversion failures return null. Values pass from readColumn to convertValue,
 * which wraps dates as TimeMark and then formats or parses them to the requested SQL type. close
 * releases the result set first, then the statement.
 */
package DordeNor;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DbResultSet implements RecordSource
{
	private ResultSet			results		= null;
	/**
	 * Fixed value reported by getRow; it is set by the constructor and the cursor methods never
	 * change it.
	 */
	private int					iRowBase	= -1;
	/**
	 * Zero-based index of the current row, -1 before the first next(); after three successful
	 * next() calls it is 2 and getRowCount returns 3.
	 */
	private int					iRow		= -1;
	private boolean				ignoreErrors= true;
	private ColumnDescriptor[]	columns		= null;
	private DatabaseSession		def;
	private ValueFormatter  	formatter;
	/**
	 * Null means no conversion errors are ignored, an empty array means all are ignored, otherwise
	 * it lists the SQL type codes whose errors are ignored; shouldIgnoreType applies this rule.
	 */
	private int[] 				iIgnoreTypes;
	private TableSource			schema;
	private Statement			stmt;

	/**
	* Constructor.
	* @param iBase value returned by getRow()
	* @param def database session, or null
	* @throws Exception if there's an error
	*/
	public DbResultSet(Statement stmt, ResultSet results, int iBase, DatabaseSession def) throws Exception
	{
		this(stmt, results, null, iBase, def);
	}		
	
	/**
	* Constructor.
	* @param iBase value returned by getRow()
	* @param def database session, or null
	* @param schema table schema
	* @throws Exception if there's an error
	*/
	public DbResultSet(Statement stmt, ResultSet results, TableSource schema, int iBase, DatabaseSession def) throws Exception
	{
		this.results	= results;
		this.iRowBase	= iBase;
		this.iRow		= -1;
		this.def		= def;
		iIgnoreTypes	= null;
		this.schema		= schema;
		this.columns	= null;
		this.stmt = stmt;

		if (this.def != null)
		{
			// A context of this connection type supplies its own formatter; any other context, or
			// a null session, uses ValueFormatter.DEFAULT.
			if (this.def.context instanceof EbayConnectionBase)
				formatter = ((EbayConnectionBase)this.def.context).getFormatter();
			else
				formatter = ValueFormatter.DEFAULT;
				
			// get the 'ignore type errors' (in order to return null when error is raised)
			String sIgnore = this.def.context.getProperty("ignoretypeerrors");
			// Without the property, iIgnoreTypes stays null, so every conversion error is
			// rethrown.
			if (ConfigUtil.isNullOrEmpty(sIgnore))
				return;
				
			String[] sT = ConfigUtil.split(sIgnore, ",");
			iIgnoreTypes = new int[sT.length];
			for (int i=0; i<sT.length; i++)
			{
				String sType = sT[i];
				// A "*" anywhere in the list replaces the array with an empty one, meaning every
				// type is ignored; for "INTEGER,*" the earlier entry is discarded and the result
				// is an empty array.
				if (sType.equals("*"))
				{
					iIgnoreTypes = new int[0];
					break;
				}
				
				// Each name becomes a type code through SqlTypes.toType; the array keeps the
				// list's order and length.
				iIgnoreTypes[i] = SqlTypes.toType(sType);
			}
		}
		else
		{
			formatter = ValueFormatter.DEFAULT;
		}
	}

	public void setIgnoreErrors(boolean ignoreErrors)
	{
		this.ignoreErrors = ignoreErrors;
	}

	/**
	* Moves to previous row.
	* @return true, if there's a previous item
	*/
	@Override
	public boolean previous() throws Exception
	{
		try
		{
			// After close, results is null, so the cursor does not move and false is returned.
			boolean b = (results != null) && results.previous();
			if (b)
				iRow--;
			return b;
		}
		catch (Exception e)
		{
			throw new ConfigException("RealDbSingleResultSet", ApplicationException.messageOf(e));
		}
	}

	/**
	* Moves to next row.
	* @return true, if there's a next item
	*/
	@Override
	public boolean next() throws Exception
	{
		try
		{
			boolean b = (results != null) && results.next();
			// iRow only moves when the driver actually moves, so a failing next() at the end
			// leaves getRowCount unchanged.
			if (b)
				iRow++;
			return b;
		}
		catch (Exception e)
		{
			throw new ConfigException("RealDbSingleResultSet", ApplicationException.messageOf(e), e);
		}
	}

	@Override
	public boolean absolute(int iIndex) throws Exception
	{
		try
		{
			boolean b = (results != null) && results.absolute(iIndex);
			// iRow takes the driver's row number exactly as passed in.
			if (b)
				iRow = iIndex;
			return b;
		}
		catch (Exception e)
		{
			throw new ConfigException("RealDbSingleResultSet", ApplicationException.messageOf(e), e);
		}
	}
	
	/**
	* Closes the record set.
	*/
	@Override
	public void close() throws Exception
	{
		try
		{
			// The finally block clears results even if closing it throws, so later cursor calls
			// return false; errors closing the statement are swallowed so it is always nulled.
			if (results != null)
				results.close();
		}
		finally
		{
			results = null;
		}
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (Exception e) {}
		stmt = null;
	}

	///////////////////////////////////////////////////////////////////////////////
	// retrieving information

	@Override
	public ColumnDescriptor[] getColumns() throws Exception
	{
		// Built once and cached; with no result set the descriptors come from an empty list.
		if (columns == null)
		{
			List l = null;
			if (results == null)
			{
				l = new ArrayList();
			}
			else
			{
				if (def == null)
					l = buildColumns(results, schema);
				else
					l = def.describeColumns(results, schema);
			}
			columns = (ColumnDescriptor[])l.toArray(new ColumnDescriptor[l.size()]);
		}
		return columns;
	}

	@Override
	public Object getValue(int iIndex) throws Exception
	{
		return getRawObject(iIndex);
	}

	@Override
	public Object getValue(int iIndex, int iType) throws Exception
	{
		return getTypedValue(iIndex, iType);
	}

	@Override
	public int getColumnCount()
	{
		int count = 0;
		try
		{
			// Any failure while describing columns is reported as zero columns instead of an
			// exception.
			count = getColumns().length;
		}
		catch (Exception e)
		{
			// do nothing
		}
		return count;
	}

	@Override
	public int getRow() throws Exception
	{
		return iRowBase;
	}

	/**
	 * The rows read so far.
	 */
	@Override
	public int getRowCount() throws Exception
	{
		return iRow + 1;
	}

	@Override
	public int getUpdateCount() throws Exception
	{
		return -1;
	}

	@Override
	public void setListener(RecordListener handler)
	{
	}

	private Object getRawObject(int iIndex) throws Exception
	{
		// -99 requests the raw value: convertValue returns what was read without formatting or
		// parsing.
		return convertValue(iIndex, -99, 0);
	}

	private Object getTypedValue(int iIndex, int iType) throws Exception
	{
		ColumnDescriptor[] columns = getColumns();
		int nSize = 0;
		// Only NUMERIC, DECIMAL, FLOAT and DOUBLE take the column size, which is passed on as
		// iSize; other types, or an index outside the columns, use 0.
		if (iIndex > -1 && columns != null && iIndex < columns.length)
		{
			switch (iType)
			{
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.DOUBLE:
					nSize = columns[iIndex].getSize();
					break;
			}
		}

		return convertValue(iIndex, iType, nSize);
	}

	private Object convertValue(int iIndex, int iType, int iSize) throws Exception
	{
		Object val = readColumn(iIndex, iType);

		// Any java.util.Date, including JDBC Date, Time and Timestamp, becomes a TimeMark; kind 1
		// marks a date, 2 a time, and a Timestamp keeps the default kind.
		if (val instanceof Date)
		{
			TimeMark d = new TimeMark((Date)val);

			if (val instanceof java.sql.Date)
				d.setKind(1);
			else if (val instanceof Time)
				d.setKind(2);

			val = d;
		}

		try
		{
			// VARCHAR requests are formatted with the session's formatter, whereas the generic
			// path below uses ValueFormatter.DEFAULT.
			if (iType == Types.VARCHAR)
				return formatter.format(val);
			
			if (iType == Types.BINARY || iType == Types.VARBINARY || iType == Types.LONGVARBINARY)
				return val;
			
			if (iType == -99)	// raw value
				return val;
				
			// Date and time requests return the TimeMark as is; any other value for those types
			// falls through to the generic parse.
			if (((iType == Types.TIME) || (iType == Types.DATE) || (iType == Types.TIMESTAMP)) && (val instanceof TimeMark))
				return val;

			// Type code 66647 converts a string or 16-byte array to a UUID through toUuid when the
			// index is within the described columns.
			if (iType == 66647)	// UUID column
			{
				ColumnDescriptor[] columns = getColumns();
				if (columns != null && iIndex < columns.length)
					return toUuid(val);
				return val;
			}

			// Large objects, streams and readers are returned unchanged instead of being formatted
			// to text and parsed.
			if (val instanceof Clob || val instanceof InputStream || val instanceof Blob || val instanceof Reader || val instanceof NClob)
				return val;

			// Every remaining value takes a round trip: formatted to text with the default
			// formatter, then parsed to iType using iSize.
			String sTmp = ValueFormatter.DEFAULT.format(val);
			return ValueFormatter.DEFAULT.parse(sTmp, iType, iSize);
		}
		catch (Exception e)
		{
			// Types selected by ignoretypeerrors log the message and yield null; all other
			// failures are rethrown unchanged.
			if (this.shouldIgnoreType(iType))
			{
				if (def.context != null)
				{
					LogSink2 l = def.context.getLogger();
					if (l != null)
						l.log(0, "", ApplicationException.messageOf(e));
				}
				return null;
			}
			else
			{
				throw e;
			}
		}
	}
	
	private Object readColumn(int iIndex, int iType) throws Exception
	{
		Object val = null;
		
		try
		{

			if (def == null)
			{
				// Without a session the JDBC getter is picked by the requested type; JDBC columns
				// are 1-based, hence iIndex + 1.
				if (iType == Types.LONGVARBINARY)
					val = results.getBinaryStream(iIndex+1);
				else if (iType == Types.LONGVARCHAR || iType == Types.CLOB)
					val = results.getClob(iIndex+1);
				else if (iType == Types.LONGNVARCHAR || iType == Types.NCLOB)
					val = results.getNClob(iIndex+1);
				else if (iType == Types.DATE)
					val = results.getDate(iIndex + 1);
				else if (iType == Types.TIME)
					val = results.getTime(iIndex + 1);
				else if (iType == Types.TIMESTAMP)
					val = results.getTimestamp(iIndex + 1);
				else
					val = results.getObject(iIndex + 1);
			}
			else
				val = def.readValue(results, iIndex, iType);
				
			String valStr = (val instanceof String) ? (String)val : null;
			// The marker strings "__0_false__" and "__1_true__" returned by the reader become
			// Boolean.FALSE and Boolean.TRUE; other strings are kept.
			if (valStr != null && valStr.equals("__0_false__"))
			{
				val = Boolean.FALSE;
			}
			else if (valStr != null && valStr.equals("__1_true__"))
			{
				val = Boolean.TRUE;
			}		
		}
		catch (Exception e)
		{
			throw new ConfigException("RealDbSingleResultSet", ApplicationException.messageOf(e), e);
		}
		
		return val;
	}	

	/**
	* Tells if an error occurred if certain data type.
	* @return true, if an error of this type should be ignored (i.e. return null)
	*/
	private boolean shouldIgnoreType(int iType)
	{
		// if iIgnoreTypes is null, we're not ignoring any errors
		if (iIgnoreTypes == null)
			return false;
		
		// if it's empty, we should ignore all errors
		if (iIgnoreTypes.length == 0)
			return true;
		
		// iIgnoreTypes is not null and not empty, it contains a list of errors
		for (int t : iIgnoreTypes)
		{
			if (t == iType) return true;
		}
		return false;
	}

	private static List<ColumnDescriptor> buildColumns(ResultSet results, TableSource schema) throws Exception
	{
		ResultSetMetaData md = results.getMetaData();

		int iCount = results.getMetaData().getColumnCount();

		List columns = new ArrayList();

		for (int i = 0; i < iCount; i++)
		{
			int index = i + 1;

			String database = null;
			try
			{
				database = md.getCatalogName(index);
			}
			catch (Throwable t)
			{
			}
			String schemaName = md.getSchemaName(index);
			String tableName = null;
			// The schema's table name is used only when its column count matches the result's, so
			// schema position i lines up with result position i.
			if (schema != null && schema.getColumns() != null && schema.getColumns().size() == iCount)
			{
				SqlSource t = DatabaseSession.findSource(schema, i);
				if (t != null)
					tableName = t.getTableName();
			}
			// Otherwise the metadata table name is used, with null turned into "".
			if (tableName == null)
				tableName = md.getTableName(index) == null ? "" : md.getTableName(index);

			// Both the column name and the Java name take the column label, so aliases from the
			// query are kept.
			String columnName = md.getColumnLabel(index);
			String sJavaName = columnName;

			boolean key = false;
			int type = md.getColumnType(index);
			String typeName = md.getColumnTypeName(index);
			// Each descriptor carries an extension list of "SystemDataType" followed by the
			// driver's type name.
			List extensions = new ArrayList();
			extensions.add("SystemDataType");
			extensions.add(typeName);

			// Descriptor indexes are zero-based (index - 1); a column is nullable unless the
			// driver reports columnNoNulls.
			columns.add(new ColumnDescriptor(index - 1, database, schemaName,
							   tableName, tableName, columnName, sJavaName,
							   type, 0, md.getColumnDisplaySize(index), md.getPrecision(index),
							   md.getScale(index), false, false, false, md.isNullable(index) != ResultSetMetaData.columnNoNulls,
							   md.isReadOnly(index), key, md.isAutoIncrement(index), null, null, extensions));
		}

		return columns;
	}
	
	private UUID toUuid(Object oVal)
	{
		if (oVal == null) return null;
		
		// Strings are parsed in UUID text form; a 16-byte array is read big-endian; any other
		// value, including arrays of other lengths, gives null.
		if (oVal instanceof String)
		{
			return UUID.fromString((String)oVal);
		}
		else if (oVal instanceof byte[] && ((byte[])oVal).length == 16)
		{
			// raw bytes, big-endian
			byte[] buf = (byte[])oVal;
			long msb;
			// Bytes 0 to 7 form the high 64 bits; each is masked after shifting so a negative byte
			// such as 0x80 adds only its own 8 bits instead of spreading sign bits across the
			// long.
			msb =  ((((long) buf[0] << 56) & 0xFF00000000000000L)
					|
					(((long) buf[1] << 48) & 0x00FF000000000000L)
					|
					(((long) buf[2] << 40) & 0x0000FF0000000000L)
					|
					(((long) buf[3] << 32) & 0x000000FF00000000L)
					|
					(((long) buf[4] << 24) & 0x00000000FF000000L)
					|
					(((long) buf[5] << 16) & 0x0000000000FF0000L)
					|
					(((long) buf[6] << 8) & 0x000000000000FF00L)
					|
					(((long) buf[7]) & 0x00000000000000FFL));

			long lsb;
			// Bytes 8 to 15 form the low 64 bits in the same way.
			lsb =  ((((long) buf[8] << 56) & 0xFF00000000000000L)
					|
					(((long) buf[9] << 48) & 0x00FF000000000000L)
					|
					(((long) buf[10] << 40) & 0x0000FF0000000000L)
					|
					(((long) buf[11] << 32) & 0x000000FF00000000L)
					|
					(((long) buf[12] << 24) & 0x00000000FF000000L)
					|
					(((long) buf[13] << 16) & 0x0000000000FF0000L)
					|
					(((long) buf[14] << 8) & 0x000000000000FF00L)
					|
					(((long) buf[15]) & 0x00000000000000FFL));
			
			return new UUID(msb, lsb);
	
		}
		return null;
	}	
}
