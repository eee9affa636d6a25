package DordeNor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

/**
 * A session of the MySQL client/server protocol: the v10 handshake with a 20-byte scramble,
 * mysql_native_password logins (switching the client to it when it asks for another method),
 * SSL when the client asks for it and the server has a certificate, then commands until the client
 * quits. Packets are framed with a 3-byte length and a sequence number.
 */
abstract class ServerSession
	extends ClientSession
{
	public static final int CLIENT_LONG_PASSWORD = 0x00000001;
	public static final int CLIENT_FOUND_ROWS = 0x00000002;
	public static final int CLIENT_LONG_FLAG = 0x00000004;
	public static final int CLIENT_CONNECT_WITH_DB = 0x00000008;
	public static final int CLIENT_PROTOCOL_41 = 0x00000200;
	public static final int CLIENT_INTERACTIVE = 0x00000400;
	public static final int CLIENT_SSL = 0x00000800;
	public static final int CLIENT_TRANSACTIONS = 0x00002000;
	public static final int CLIENT_SECURE_CONNECTION = 0x00008000;
	public static final int CLIENT_MULTI_STATEMENTS = 0x00010000;
	public static final int CLIENT_MULTI_RESULTS = 0x00020000;
	public static final int CLIENT_PLUGIN_AUTH = 0x00080000;
	public static final int CLIENT_CONNECT_ATTRS = 0x00100000;
	public static final int CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA = 0x00200000;

	public static final String NATIVE_PASSWORD = "mysql_native_password";

	private static final int SERVER_CAPABILITIES = CLIENT_LONG_PASSWORD | CLIENT_FOUND_ROWS | CLIENT_LONG_FLAG
		| CLIENT_CONNECT_WITH_DB | CLIENT_PROTOCOL_41 | CLIENT_INTERACTIVE | CLIENT_TRANSACTIONS
		| CLIENT_SECURE_CONNECTION | CLIENT_MULTI_STATEMENTS | CLIENT_MULTI_RESULTS | CLIENT_PLUGIN_AUTH
		| CLIENT_CONNECT_ATTRS | CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA;
	private static final int MAX_PAYLOAD = 0xffffff;
	private static final SecureRandom RANDOM = new SecureRandom();

	protected final Context context;
	protected final SessionLog log;
	private SessionOptions options;
	private InputStream in;
	private OutputStream out;
	private int sequence;

	protected ServerSession( final BaseServer server, final Socket socket, final String sessionId, final SessionLog log )
	{
		super( server, socket, sessionId );
		this.log = log;
		this.context = new Context( this, sessionId, socket.getInetAddress().getHostAddress(), log );
	}

	public void setOptions( final SessionOptions options )
	{
		this.options = options;
	}

	/**
	 * Runs the command of a logged-in client.
	 * @return the reply, or null when the client quit.
	 */
	protected abstract CommandResult execute( CommandPacket header );

	/**
	 * Told of each packet received from the client.
	 */
	protected abstract void onData( String alias, byte[] data );

	/**
	 * Told of each packet sent to the client.
	 */
	protected abstract void onSecondaryData( String alias, byte[] data );

	@Override
	public void run()
	{
		try
		{
			this.socket.setSoTimeout( (int) this.server.getIdleTimeout() );
			this.in = new BufferedInputStream( this.socket.getInputStream() );
			this.out = new BufferedOutputStream( this.socket.getOutputStream(), this.server.getOutBufferSize() );
			if (!login())
			{
				return;
			}
			this.socket.setSoTimeout( (int) this.server.getSessionTimeout() );
			while (!isClosed())
			{
				byte[] packet = readPacket();
				this.context.setLastActivity( System.currentTimeMillis() );
				CommandResult result = execute( new CommandPacket( packet ) );
				if (result == null)
				{
					break;
				}
				result.write();
				this.out.flush();
			}
		}
		catch (SocketTimeoutException e)
		{
			this.log.write( 1, getSessionId(), Messages.get( "The session was idle too long and is closed." ) );
		}
		catch (EOFException e)
		{
			// the client closed the connection
		}
		catch (IOException e)
		{
			if (!isClosed())
			{
				this.log.write( 1, getSessionId(), Messages.format( "The connection was lost: {0}", ConfigUtil.describe( e ) ) );
			}
		}
		catch (Exception e)
		{
			this.log.write( 0, getSessionId(), ErrorFormatter.format( e ) );
		}
		finally
		{
			disconnect();
			if (this.context.getSession() != null)
			{
				this.context.getSession().close();
			}
		}
	}

	/**
	 * The handshake and the login. On failure the client is sent an error.
	 */
	private boolean login() throws Exception
	{
		byte[] scramble = new byte[20];
		for (int i = 0; i < scramble.length; i++)
		{
			scramble[i] = (byte) (33 + RANDOM.nextInt( 94 ));
		}
		int capabilities = SERVER_CAPABILITIES | (this.server.getSslContext() != null ? CLIENT_SSL : 0);
		writePacket( handshake( scramble, capabilities ).toByteArray() );
		this.out.flush();

		ByteBuffer response = ByteBuffer.wrap( readPacket() ).order( ByteOrder.LITTLE_ENDIAN );
		int clientCapabilities = response.remaining() >= 4 ? response.getInt() : 0;
		if ((clientCapabilities & CLIENT_PROTOCOL_41) == 0)
		{
			return refuse( new ErrorInfo( 1251, "08004", Messages.get( "Client does not support authentication protocol requested by server; consider upgrading MySQL client." ) ) );
		}
		if ((clientCapabilities & CLIENT_SSL) != 0 && response.limit() == 32)
		{
			if (this.server.getSslContext() == null)
			{
				return refuse( ErrorInfo.HANDSHAKE_ERROR );
			}
			startTls();
			response = ByteBuffer.wrap( readPacket() ).order( ByteOrder.LITTLE_ENDIAN );
			clientCapabilities = response.getInt();
		}
		this.context.setCapabilities( clientCapabilities & capabilities );
		response.getInt();
		this.context.setCharset( CharsetInfo.forId( response.get() & 0xff ) );
		response.position( 32 );
		Charset text = Charset.forName( this.context.getCharset().getEncodingName() );
		String user = readTerminated( response, text );
		byte[] authResponse;
		if ((clientCapabilities & CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA) != 0)
		{
			authResponse = new byte[(int) readLength( response )];
			response.get( authResponse );
		}
		else if ((clientCapabilities & CLIENT_SECURE_CONNECTION) != 0)
		{
			authResponse = new byte[response.get() & 0xff];
			response.get( authResponse );
		}
		else
		{
			authResponse = readTerminated( response, StandardCharsets.ISO_8859_1 ).getBytes( StandardCharsets.ISO_8859_1 );
		}
		String database = null;
		if ((clientCapabilities & CLIENT_CONNECT_WITH_DB) != 0 && response.hasRemaining())
		{
			database = readTerminated( response, text );
		}
		String plugin = NATIVE_PASSWORD;
		if ((clientCapabilities & CLIENT_PLUGIN_AUTH) != 0 && response.hasRemaining())
		{
			plugin = readTerminated( response, StandardCharsets.ISO_8859_1 );
		}

		if (!NATIVE_PASSWORD.equals( plugin ))
		{
			// ask the client to answer the scramble the mysql_native_password way
			BinaryWriter authSwitch = new BinaryWriter();
			authSwitch.writeByte( 0xfe );
			authSwitch.writeTerminatedString( NATIVE_PASSWORD, null );
			authSwitch.writeBytes( scramble );
			authSwitch.writeByte( 0 );
			writePacket( authSwitch.toByteArray() );
			this.out.flush();
			authResponse = readPacket();
		}

		String password = this.options.catalogs.getPassword( user );
		if (password == null || !checkPassword( password, scramble, authResponse ))
		{
			this.server.loginFailed( getRemoteAddress() );
			String message = Messages.format( "Access denied for user '{0}'@'{1}' (using password: {2})", user,
				this.context.getHost(), authResponse.length > 0 ? "YES" : "NO" );
			this.log.write( 0, getSessionId(), message );
			return refuse( ErrorInfo.LOGIN_DENIED.withMessage( message ) );
		}
		ErrorInfo limit = this.server.checkLogin( user, getRemoteAddress() );
		if (limit != null)
		{
			return refuse( limit );
		}
		this.context.user = new Context.User( user, this.context.getHost() );
		Session session = new Session( this.context, this.options, this.server.getCommandHandler() );
		this.context.setSession( session );
		if (!ConfigUtil.isNullOrEmpty( database ))
		{
			ErrorInfo error = session.useDatabase( database );
			if (error != null)
			{
				this.log.write( 0, getSessionId(), error.getMessage() );
				return refuse( error );
			}
		}
		this.log.write( 1, getSessionId(), Messages.format( "User {0} logged in from {1}.", user, this.context.getHost() ) );
		new OkResult( this.context, new OkPacket( 0 ), false ).write();
		this.out.flush();
		return true;
	}

	private BinaryWriter handshake( final byte[] scramble, final int capabilities ) throws IOException
	{
		BinaryWriter packet = new BinaryWriter();
		packet.writeByte( 10 );
		packet.writeTerminatedString( this.options.settings.get( SessionVariables.VERSION ), null );
		packet.writeInt( (int) ConfigUtil.toLong( getSessionId(), 0 ) );
		packet.writeBytes( Arrays.copyOfRange( scramble, 0, 8 ) );
		packet.writeByte( 0 );
		packet.writeShort( capabilities & 0xffff );
		packet.writeByte( CharsetInfo.UTF8_GENERAL_CI );
		packet.writeShort( CommandResult.SERVER_STATUS_AUTOCOMMIT );
		packet.writeShort( capabilities >>> 16 );
		packet.writeByte( scramble.length + 1 );
		packet.writeBytes( new byte[10] );
		packet.writeBytes( Arrays.copyOfRange( scramble, 8, 20 ) );
		packet.writeByte( 0 );
		packet.writeTerminatedString( NATIVE_PASSWORD, null );
		return packet;
	}

	/**
	 * Whether the client's answer is SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))).
	 */
	static boolean checkPassword( final String password, final byte[] scramble, final byte[] answer ) throws Exception
	{
		if (password.length() == 0)
		{
			return answer.length == 0;
		}
		if (answer.length != 20)
		{
			return false;
		}
		MessageDigest sha1 = MessageDigest.getInstance( "SHA-1" );
		byte[] stage1 = sha1.digest( password.getBytes( StandardCharsets.UTF_8 ) );
		byte[] stage2 = sha1.digest( stage1 );
		sha1.update( scramble );
		byte[] mask = sha1.digest( stage2 );
		byte[] expected = new byte[20];
		for (int i = 0; i < expected.length; i++)
		{
			expected[i] = (byte) (stage1[i] ^ mask[i]);
		}
		return MessageDigest.isEqual( expected, answer );
	}

	private boolean refuse( final ErrorInfo error ) throws IOException
	{
		this.context.send( ErrorResponse.toPacket( error, true, this.context.getCharset() ) );
		this.out.flush();
		return false;
	}

	private void startTls() throws IOException
	{
		SSLSocket tls = (SSLSocket) this.server.getSslContext().getSocketFactory().createSocket( this.socket, this.in, true );
		tls.setUseClientMode( false );
		this.server.configureTls( tls );
		tls.startHandshake();
		this.socket = tls;
		this.in = new BufferedInputStream( tls.getInputStream() );
		this.out = new BufferedOutputStream( tls.getOutputStream(), this.server.getOutBufferSize() );
	}

	/**
	 * Reads one packet (joining the parts of one longer than 16 MB) and sets the sequence number the
	 * reply starts with.
	 */
	byte[] readPacket() throws IOException
	{
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		int length;
		do
		{
			byte[] header = readFully( 4 );
			length = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16;
			this.sequence = (header[3] + 1) & 0xff;
			payload.write( readFully( length ) );
		}
		while (length == MAX_PAYLOAD);
		byte[] packet = payload.toByteArray();
		onData( getSessionId(), packet );
		return packet;
	}

	/**
	 * Writes one packet with the next sequence number, in parts when it is longer than 16 MB.
	 */
	void writePacket( final byte[] payload ) throws IOException
	{
		int offset = 0;
		int length;
		do
		{
			length = Math.min( MAX_PAYLOAD, payload.length - offset );
			this.out.write( new byte[] { (byte) length, (byte) (length >>> 8), (byte) (length >>> 16), (byte) this.sequence } );
			this.out.write( payload, offset, length );
			this.sequence = (this.sequence + 1) & 0xff;
			offset += length;
		}
		while (length == MAX_PAYLOAD);
		onSecondaryData( getSessionId(), payload );
	}

	private byte[] readFully( final int length ) throws IOException
	{
		byte[] data = new byte[length];
		int read = 0;
		while (read < length)
		{
			int n = this.in.read( data, read, length - read );
			if (n < 0)
			{
				throw new EOFException();
			}
			read += n;
		}
		return data;
	}

	private static String readTerminated( final ByteBuffer data, final Charset charset )
	{
		int start = data.position();
		int end = start;
		while (end < data.limit() && data.get( end ) != 0)
		{
			end++;
		}
		String text = new String( data.array(), start, end - start, charset );
		data.position( Math.min( data.limit(), end + 1 ) );
		return text;
	}

	private static long readLength( final ByteBuffer data )
	{
		int first = data.get() & 0xff;
		switch (first)
		{
			case 0xfc:
				return data.getShort() & 0xffff;
			case 0xfd:
				return (data.get() & 0xff) | (data.get() & 0xff) << 8 | (data.get() & 0xff) << 16;
			case 0xfe:
				return data.getLong();
			default:
				return first;
		}
	}
}
