package DordeNor;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A result set in the text protocol: the column count, the column definitions, an EOF packet, one
 * packet a row with each value as text (or NULL), and an EOF packet. An error while reading the rows
 * ends the result with an ERR packet.
 */
final class ResultSetResult
	extends Result
{
	private final Logger listener;
	private final Session session;
	private final QueryResult result;
	private boolean failed;

	public ResultSetResult( final Logger listener, final Session session, final QueryResult result, final boolean partialResult )
	{
		super( session.getContext(), partialResult );
		this.listener = listener;
		this.session = session;
		this.result = result;
	}

	@Override
	public boolean isError()
	{
		return this.failed;
	}

	@Override
	public void write() throws IOException
	{
		FieldDef[] columns = this.result.getColumns();
		BinaryWriter count = new BinaryWriter();
		count.writeLength( columns.length );
		this.context.send( count );
		for (FieldDef column : columns)
		{
			column.write( this.context, false );
		}
		writeEof( getStatus() );
		int rows = 0;
		try
		{
			while (this.result.next())
			{
				BinaryWriter row = new BinaryWriter();
				for (int i = 0; i < columns.length; i++)
				{
					writeValue( row, this.result.getValue( i ) );
				}
				this.context.send( row );
				rows++;
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			this.failed = true;
			this.listener.log( 0, this.session.getSessionId(), ConfigUtil.errorMessage( e ) );
			new ErrorResponse( this.context, ErrorInfo.DEFAULT.withMessage( ApplicationException.messageOf( e ) ) ).write();
			return;
		}
		finally
		{
			try
			{
				this.result.close();
			}
			catch (Exception e)
			{
				this.listener.log( 0, this.session.getSessionId(), ConfigUtil.errorMessage( e ) );
			}
		}
		writeEof( getStatus() );
		this.listener.log( 2, this.session.getSessionId(), Messages.format( "{0} rows returned from [{1}].", Integer.valueOf( rows ),
			this.result.getDatabaseName() ) );
	}

	private void writeValue( final BinaryWriter row, final Object value ) throws IOException
	{
		if (value == null)
		{
			row.writeNull();
		}
		else if (value instanceof byte[])
		{
			row.writeLength( ((byte[]) value).length );
			row.writeBytes( (byte[]) value );
		}
		else
		{
			row.writeStringWithLength( toText( value ), this.context.getCharset() );
		}
	}

	/**
	 * A value as MySQL writes it: dates as yyyy-MM-dd, times as HH:mm:ss (the driver's dates and times by their kind),
	 * booleans as 1 and 0.
	 */
	static String toText( final Object value )
	{
		if (value instanceof TimeMark)
		{
			return toText( ((TimeMark) value).getValue() );
		}
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue() ? "1" : "0";
		}
		if (value instanceof BigDecimal)
		{
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof java.sql.Date || value instanceof Time)
		{
			return value.toString();
		}
		if (value instanceof Timestamp)
		{
			String text = value.toString();
			return text.endsWith( ".0" ) ? text.substring( 0, text.length() - 2 ) : text;
		}
		if (value instanceof Date)
		{
			return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( (Date) value );
		}
		return value.toString();
	}
}
