package DordeNor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reply to COM_FIELD_LIST: the definitions of the columns of a table of the database in use, then
 * an EOF packet.
 */
final class FieldListResult
	extends CommandResult
{
	private final List<FieldDef> fields;

	private FieldListResult( final Context context, final List<FieldDef> fields )
	{
		super( context );
		this.fields = fields;
	}

	/**
	 * The reply to a COM_FIELD_LIST packet: the table name ending with a zero byte, then a column name
	 * pattern.
	 */
	public static CommandResult of( final Session session, final CommandPacket packet )
	{
		Context context = session.getContext();
		Schema schema = context.schema;
		if (schema == null)
		{
			return new ErrorResponse( context, ErrorInfo.NO_DATABASE );
		}
		String data = packet.getText( context.getCharset() );
		int end = data.indexOf( '\0' );
		String table = end < 0 ? data : data.substring( 0, end );
		String wildcard = end < 0 || end + 1 >= data.length() ? null : data.substring( end + 1 );
		try
		{
			List<FieldDef> fields = new ArrayList<FieldDef>();
			for (ShowQuery.ColumnRow column : ShowQuery.listColumns( session.getBackend( schema.getName() ), table,
				wildcard == null || wildcard.length() == 0 ? null : wildcard ))
			{
				fields.add( FieldDef.of( schema.getName(), table, table, column.name, column.name, column.sqlType, column.size,
					column.scale, column.nullable, column.key, session.getCharset() ) );
			}
			return new FieldListResult( context, fields );
		}
		catch (Exception e)
		{
			context.getLog().write( 0, session.getSessionId(), ConfigUtil.errorMessage( e ) );
			return new ErrorResponse( context, new ErrorInfo( 1146, "42S02", ApplicationException.messageOf( e ) ) );
		}
	}

	@Override
	public void write() throws IOException
	{
		for (FieldDef field : this.fields)
		{
			field.write( this.context, true );
		}
		writeEof( getStatus() );
	}
}
