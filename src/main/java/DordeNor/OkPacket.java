package DordeNor;

/**
 * What an OK packet reports: rows affected, the last id inserted, warnings and a message.
 */
final class OkPacket
{
	private final long affectedRows;
	private final long insertId;
	private final int warnings;
	private final String info;

	public OkPacket( final long affectedRows )
	{
		this( affectedRows, 0, 0, null );
	}

	public OkPacket( final long affectedRows, final long insertId, final int warnings, final String info )
	{
		this.affectedRows = affectedRows;
		this.insertId = insertId;
		this.warnings = warnings;
		this.info = info;
	}

	public long getAffectedRows()
	{
		return this.affectedRows;
	}

	public long getInsertId()
	{
		return this.insertId;
	}

	public int getWarnings()
	{
		return this.warnings;
	}

	public String getInfo()
	{
		return this.info;
	}
}
