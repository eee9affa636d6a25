package DordeNor;

import java.io.IOException;

/**
 * The reply to a client command, written as one or more packets.
 */
abstract class CommandResult
{
	public static final int SERVER_STATUS_AUTOCOMMIT = 0x0002;
	public static final int SERVER_MORE_RESULTS_EXISTS = 0x0008;
	public static final int SERVER_STATUS_NO_BACKSLASH_ESCAPES = 0x0200;

	protected final Context context;

	protected CommandResult( final Context context )
	{
		this.context = context;
	}

	/**
	 * Sends the reply to the client.
	 */
	public abstract void write() throws IOException;

	/**
	 * The server status flags sent with the reply.
	 */
	protected int getStatus()
	{
		return this.context.getStatusFlags();
	}

	protected void writeEof( final int status ) throws IOException
	{
		BinaryWriter packet = new BinaryWriter();
		packet.writeByte( 0xfe );
		if (this.context.hasCapability( ServerSession.CLIENT_PROTOCOL_41 ))
		{
			packet.writeShort( 0 );
			packet.writeShort( status );
		}
		this.context.send( packet );
	}

	protected void writeOk( final long affectedRows, final long insertId, final int warnings, final String info ) throws IOException
	{
		BinaryWriter packet = new BinaryWriter();
		packet.writeByte( 0 );
		packet.writeLength( affectedRows );
		packet.writeLength( insertId );
		if (this.context.hasCapability( ServerSession.CLIENT_PROTOCOL_41 ))
		{
			packet.writeShort( getStatus() );
			packet.writeShort( warnings );
		}
		if (info != null && info.length() > 0)
		{
			packet.writeCharsetString( info, this.context.getCharset() );
		}
		this.context.send( packet );
	}
}
