package DordeNor;

/**
 * A COM_QUERY command: SQL text, possibly several statements.
 */
final class ExecuteRequest
	extends CommandPacket
{
	private final String sql;

	public ExecuteRequest( final CommandPacket packet, final CharsetInfo charset )
	{
		super( packet.getPacket() );
		this.sql = getText( charset );
	}

	public String getSql()
	{
		return this.sql;
	}
}
