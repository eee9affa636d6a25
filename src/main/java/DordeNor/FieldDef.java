package DordeNor;

import java.io.IOException;
import java.sql.Types;

/**
 * The definition of a column of a result set as a MySQL client reads it: names, MySQL type,
 * character set, display length, flags and decimals.
 */
final class FieldDef
{
	public static final int MYSQL_TYPE_DECIMAL = 0;
	public static final int MYSQL_TYPE_TINY = 1;
	public static final int MYSQL_TYPE_SHORT = 2;
	public static final int MYSQL_TYPE_LONG = 3;
	public static final int MYSQL_TYPE_FLOAT = 4;
	public static final int MYSQL_TYPE_DOUBLE = 5;
	public static final int MYSQL_TYPE_NULL = 6;
	public static final int MYSQL_TYPE_LONGLONG = 8;
	public static final int MYSQL_TYPE_DATE = 10;
	public static final int MYSQL_TYPE_TIME = 11;
	public static final int MYSQL_TYPE_DATETIME = 12;
	public static final int MYSQL_TYPE_NEWDECIMAL = 246;
	public static final int MYSQL_TYPE_BLOB = 252;
	public static final int MYSQL_TYPE_VAR_STRING = 253;

	public static final int NOT_NULL_FLAG = 1;
	public static final int PRI_KEY_FLAG = 2;
	public static final int BLOB_FLAG = 16;
	public static final int BINARY_FLAG = 128;
	public static final int AUTO_INCREMENT_FLAG = 512;
	public static final int NUM_FLAG = 32768;

	private final String schema;
	private final String table;
	private final String orgTable;
	private final String name;
	private final String orgName;
	private final int charset;
	private final long length;
	private final int type;
	private final int flags;
	private final int decimals;
	private final int sqlType;

	public FieldDef( final String schema, final String table, final String orgTable, final String name, final String orgName,
		final int charset, final long length, final int type, final int flags, final int decimals, final int sqlType )
	{
		this.schema = schema == null ? "" : schema;
		this.table = table == null ? "" : table;
		this.orgTable = orgTable == null ? "" : orgTable;
		this.name = name == null ? "" : name;
		this.orgName = orgName == null ? "" : orgName;
		this.charset = charset;
		this.length = length;
		this.type = type;
		this.flags = flags;
		this.decimals = decimals;
		this.sqlType = sqlType;
	}

	/**
	 * A text column with no table, such as a variable or a function value.
	 */
	public static FieldDef text( final String name, final int charset, final long chars )
	{
		return of( "", "", "", name, name, Types.VARCHAR, (int) chars, 0, true, false, charset );
	}

	/**
	 * The definition of a column of a java.sql.Types type.
	 * @param size
	 * 			Characters of a text column, digits of a number.
	 */
	public static FieldDef of( final String schema, final String table, final String orgTable, final String name,
		final String orgName, final int sqlType, final int size, final int scale, final boolean nullable, final boolean key,
		final int charset )
	{
		int flags = (nullable ? 0 : NOT_NULL_FLAG) | (key ? PRI_KEY_FLAG : 0);
		int bytesPerChar = Math.max( 3, CharsetInfo.forId( charset ).getMaxLength() );
		switch (sqlType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 1, MYSQL_TYPE_TINY, flags | NUM_FLAG, 0, sqlType );
			case Types.TINYINT:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 4, MYSQL_TYPE_TINY, flags | NUM_FLAG, 0, sqlType );
			case Types.SMALLINT:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 6, MYSQL_TYPE_SHORT, flags | NUM_FLAG, 0, sqlType );
			case Types.INTEGER:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 11, MYSQL_TYPE_LONG, flags | NUM_FLAG, 0, sqlType );
			case Types.BIGINT:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 20, MYSQL_TYPE_LONGLONG, flags | NUM_FLAG, 0, sqlType );
			case Types.REAL:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 12, MYSQL_TYPE_FLOAT, flags | NUM_FLAG, 31, sqlType );
			case Types.FLOAT:
			case Types.DOUBLE:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 22, MYSQL_TYPE_DOUBLE, flags | NUM_FLAG, 31, sqlType );
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, Math.max( 1, size ) + 2,
					MYSQL_TYPE_NEWDECIMAL, flags | NUM_FLAG, scale, sqlType );
			case Types.DATE:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 10, MYSQL_TYPE_DATE, flags | BINARY_FLAG, 0, sqlType );
			case Types.TIME:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 10, MYSQL_TYPE_TIME, flags | BINARY_FLAG, 0, sqlType );
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 26, MYSQL_TYPE_DATETIME, flags | BINARY_FLAG, 6, sqlType );
			case Types.BINARY:
			case Types.VARBINARY:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, size > 0 ? size : 65535,
					MYSQL_TYPE_VAR_STRING, flags | BINARY_FLAG, 0, sqlType );
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 4294967295L, MYSQL_TYPE_BLOB,
					flags | BLOB_FLAG | BINARY_FLAG, 0, sqlType );
			case Types.NULL:
				return new FieldDef( schema, table, orgTable, name, orgName, CharsetInfo.BINARY, 0, MYSQL_TYPE_NULL, flags | BINARY_FLAG, 0, sqlType );
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return new FieldDef( schema, table, orgTable, name, orgName, charset, 4294967295L, MYSQL_TYPE_BLOB, flags | BLOB_FLAG, 0, sqlType );
			default:
				return new FieldDef( schema, table, orgTable, name, orgName, charset, (long) (size > 0 ? size : 2000) * bytesPerChar,
					MYSQL_TYPE_VAR_STRING, flags, 0, sqlType );
		}
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * The java.sql.Types type the values of the column are read as.
	 */
	public int getSqlType()
	{
		return this.sqlType;
	}

	public boolean isBinary()
	{
		return (this.flags & BINARY_FLAG) != 0 && this.charset == CharsetInfo.BINARY;
	}

	/**
	 * Sends the column definition packet.
	 * @param fieldList
	 * 			Whether it answers COM_FIELD_LIST, which adds the column's default value (none here).
	 */
	public void write( final Context context, final boolean fieldList ) throws IOException
	{
		CharsetInfo text = context.getCharset();
		BinaryWriter packet = new BinaryWriter();
		packet.writeStringWithLength( "def", text );
		packet.writeStringWithLength( this.schema, text );
		packet.writeStringWithLength( this.table, text );
		packet.writeStringWithLength( this.orgTable, text );
		packet.writeStringWithLength( this.name, text );
		packet.writeStringWithLength( this.orgName, text );
		packet.writeLength( 0x0c );
		packet.writeShort( this.charset == CharsetInfo.BINARY ? CharsetInfo.BINARY : text.getId() );
		packet.writeInt( (int) Math.min( this.length, 0xffffffffL ) );
		packet.writeByte( this.type );
		packet.writeShort( this.flags );
		packet.writeByte( this.decimals );
		packet.writeShort( 0 );
		if (fieldList)
		{
			packet.writeNull();
		}
		context.send( packet );
	}
}
