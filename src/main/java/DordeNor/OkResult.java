package DordeNor;

import java.io.IOException;

/**
 * A statement that ran without a result set: an OK packet.
 */
final class OkResult
	extends Result
{
	private final OkPacket packet;

	public OkResult( final Session session, final OkPacket packet, final boolean partialResult )
	{
		this( session.getContext(), packet, partialResult );
	}

	public OkResult( final Context context, final OkPacket packet, final boolean partialResult )
	{
		super( context, partialResult );
		this.packet = packet;
	}

	@Override
	public void write() throws IOException
	{
		writeOk( this.packet.getAffectedRows(), this.packet.getInsertId(), this.packet.getWarnings(), this.packet.getInfo() );
	}
}
