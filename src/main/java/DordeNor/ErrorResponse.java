package DordeNor;

import java.io.IOException;

/**
 * An ERR packet: the error code, its SQLSTATE and the message.
 */
class ErrorResponse
	extends Result
{
	private final ErrorInfo error;

	public ErrorResponse( final Context context, final ErrorInfo error )
	{
		super( context, false );
		this.error = error;
	}

	public ErrorInfo getError()
	{
		return this.error;
	}

	@Override
	public boolean isError()
	{
		return true;
	}

	@Override
	public void write() throws IOException
	{
		this.context.send( toPacket( this.error, this.context.hasCapability( ServerSession.CLIENT_PROTOCOL_41 ), this.context.getCharset() ) );
	}

	/**
	 * The bytes of an ERR packet; with the 4.1 protocol they hold the SQLSTATE.
	 */
	static BinaryWriter toPacket( final ErrorInfo error, final boolean protocol41, final CharsetInfo charset ) throws IOException
	{
		BinaryWriter packet = new BinaryWriter();
		packet.writeByte( 0xff );
		packet.writeShort( error.getCode() );
		if (protocol41)
		{
			packet.writeCharsetString( "#" + error.getSqlState(), null );
		}
		packet.writeCharsetString( error.getMessage() == null ? "" : error.getMessage(), charset );
		return packet;
	}
}
