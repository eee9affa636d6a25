package DordeNor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * A command a client sends: its command byte and the bytes that follow it.
 */
class CommandPacket
{
	public static final int COM_SLEEP = 0;
	public static final int COM_QUIT = 1;
	public static final int COM_INIT_DB = 2;
	public static final int COM_QUERY = 3;
	public static final int COM_FIELD_LIST = 4;
	public static final int COM_PING = 14;
	public static final int COM_SET_OPTION = 27;

	private static final String[] NAMES = { "Sleep", "Quit", "Init DB", "Query", "Field List", "Create DB",
		"Drop DB", "Refresh", "Shutdown", "Statistics", "Processlist", "Connect", "Kill", "Debug", "Ping", "Time",
		"Delayed insert", "Change user", "Binlog Dump", "Table Dump", "Connect Out", "Register Slave",
		"Prepare", "Execute", "Long Data", "Close stmt", "Reset stmt", "Set option", "Fetch", "Daemon",
		"Binlog Dump GTID", "Reset Connection" };

	private final byte[] packet;

	/**
	 * @param packet
	 * 			The payload of the packet, the command byte first.
	 */
	public CommandPacket( final byte[] packet )
	{
		this.packet = packet;
	}

	/**
	 * The payload of the packet, the command byte first.
	 */
	protected byte[] getPacket()
	{
		return this.packet;
	}

	public int getCommand()
	{
		return this.packet.length == 0 ? -1 : this.packet[0] & 0xff;
	}

	/**
	 * The bytes after the command byte, read as text in the client's character set.
	 */
	public String getText( final CharsetInfo charset )
	{
		try
		{
			return new String( this.packet, 1, Math.max( 0, this.packet.length - 1 ), charset.getEncodingName() );
		}
		catch (UnsupportedEncodingException e)
		{
			return new String( this.packet, 1, Math.max( 0, this.packet.length - 1 ), StandardCharsets.UTF_8 );
		}
	}

	/**
	 * The name of a command, as MySQL's process list shows it.
	 */
	public static String describe( final int command )
	{
		return command >= 0 && command < NAMES.length ? NAMES[command] : "Command " + command;
	}
}
