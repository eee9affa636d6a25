/*
 * Moves local-file data between streams and its owning TransferClient, with the state value
 * choosing the direction. In state 2, onConnected reads the input stream in a loop, sends each
 * block out (encoded first if a filter is on) and reports progress, waiting up to the timeout for
 * more data when the size is unknown. In states 1 and 3, onDataIn hands incoming data to the owner
 * or writes it to the output stream. In states 4 to 6, it splits the data into lines. preload and
 * connect copy settings from the owner, and the loading flag makes onConnected wait until
 * stopLoading is called.
 */
package DordeNor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Transfer class used for local files.
 *
 */
class LocalFileTransfer extends TransferConnection
{
	/**
	 * Set to null by disconnect; reportError and onConnected check for null before use.
	 */
	private TransferClient owner = null;

	/**
	 * Running byte count for progress events; onDataIn adds decoded lengths and the state-2 loop
	 * adds bytes read from input.
	 */
	private long bytesRead = 0;
	/**
	 * Chooses the handling path in setState, onConnected, onDataIn and onDisconnected; reset to 0
	 * on disconnect.
	 */
	private int  state     = 0;



	private InputStream    input  = null;
	private OutputStream   output = null;
	private boolean        loading = false;
	private DataFilter   filter = null;
	/**
	 * Tail of a chunk that did not end in CRLF, held by writeChunk until the next chunk completes
	 * it.
	 */
	private String         partialLine = null;

	private boolean sizeUnknown = false;
	/**
	 * Seconds the state-2 loop tolerates without new data when the size is unknown.
	 */
	private int timeout = 1;

	/**
	 * A local File download handler.
	 *
	 * @param robot transfer object
	 */
	public LocalFileTransfer( TransferClient robot, Object gs) {
		super(gs);
		owner = robot;
		setSingleLineMode(true);
		setBufferSize(65536);
	}

	@Override
	public void disconnect(boolean closeAll)
	{
		owner = null;
		try { super.disconnect(closeAll); } catch (Exception ex){}
	}


	/** Preload the connection properties from the owner */
	public void preload()
	{
		setLocalHost(owner.getLocalHost());

		setSslEnabled(owner.isSslEnabled());
		if( owner.isSslEnabled() ) {
			setSslCert(owner.getSslCert());
			setSslAcceptServerCert(owner.getSslAcceptServerCert());
		}

		if( owner.isSslEnabled() )
			setSslProvider(owner.getSslProvider());

		if (!ByteCopier.isNullOrEmpty(owner.firewallHost))
			setFirewall(owner.getFirewall());

		setAcceptData(false);

		// Makes onConnected wait until stopLoading clears the flag or the connection drops.
		loading = true;
		setConnected(true, false);
	}


	/** Reapplies the connection properties from the owner before connecting. */
	@Override
	public void connect(boolean reload) throws ErrorCodeException {
		setLocalHost(owner.getLocalHost());

		if( owner.isSslEnabled() ) {
			setSslCert( owner.getSslCert() );
			setSslAcceptServerCert( owner.getSslAcceptServerCert() );
		}

		if( owner.isSslEnabled() )
			setSslProvider( owner.getSslProvider());

		// Unlike preload, the firewall is applied even when the owner has no firewall host.
		setFirewall(owner.getFirewall());
		setAcceptData(false);

		if(reload)
			loading = true;

		super.connect(reload);

	}

	public void stopLoading() { loading = false; }

	@Override
	public void setSocketTimeout(int timeout)
	{
		super.setSocketTimeout(timeout);
	}

	public void setInput( InputStream i )
	{
		input = i;
	}

	public void setOutput( OutputStream o)
	{
		output = o;
	}

	public void setBytesRead( long b )
	{
		bytesRead = b;
	}

	/** Simulate a notification of error to the owner */
	@Override
	public void reportError( Exception ex )
	{
		if (ex != null && owner != null)
			owner.reportError(ex);
	}

	public int getState() { return state; }

	public void setState( int o )
	{
		state = o;



		// States 1 to 3 use raw mode with emptyEol and states 4 to 6 use line mode with listEol;
		// any other value leaves the line settings as they were.
		switch( state )
		{
			case 1:
			case 2:
			case 3:
				setSingleLineMode(false);
				setEol( emptyEol );
				break;

			case 4:
			case 5:
			case 6:
				setEol(listEol);
				setSingleLineMode(true);
				break;
		}
	}


	public void toggleFilter(boolean mode, int columnCount) {

		if (mode) {
			filter = new DataFilter();
			// Width is columnCount times 6/9, truncated: 90 gives 60 and 80 gives 53.
			filter.setWidth((int)(columnCount/9.0*6));
			setSingleLineMode(false);
			this.setEol(emptyEol);
			// Clears any leftover line so it is not joined to data from the new filtered stream.
			partialLine = null;
		} else if( filter != null ) {
			filter.reset();
			filter = null;
		}
	}

	public boolean isSizeUnknown() {
		return sizeUnknown;
	}

	public void setSizeUnknown(boolean x) {
		sizeUnknown = x;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int x) {
		timeout = x;
	}



	private void writeChunk(byte[] buf, int cause) {
		String decoded = owner.codec.decode(buf);

		if (filter != null) {
			String[] chunk = ByteCopier.split(decoded, "\r\n");
			// Only the last piece can be incomplete. When decoded lacks a trailing CRLF, that
			// piece is held, appended to the earlier remainder if it is also the first piece.
			// Otherwise each piece is fired, and the first one is prefixed with any held
			// remainder.
			for (int i = 0; i < chunk.length; i++) {
				// handle the last line being complete vs not
				if (i == chunk.length - 1 && !decoded.endsWith("\r\n")) {
					// store for next chunk
					partialLine = (i == 0 && partialLine != null) ? partialLine + chunk[i] : chunk[i];
				} else {
					// join with the previous partial line if any
					if (i == 0 && partialLine != null) {
						chunk[i] = partialLine + chunk[i];
						partialLine = null;
					}
					owner.fireListLine(chunk[i],cause);
				}
			}
		} else {
			// Without a filter, the whole decoded chunk is fired as a single line.
			owner.fireListLine(decoded, cause);
		}
	}



	@Override
	protected boolean canAccept()
	{
		// only accept while not connected
		return !isConnected();
	}

	/**
	 * Takes over an accepted socket.
	 */
	@Override
	protected boolean onAccept(Socket socket)
	{
		String user = JwkAttributes.getHost(socket);

		// When the peer address matches the owner's remote address but not its host name and SSL
		// is on, the owner's host name is kept instead of the raw address.
		if( user.equals( owner.getRemoteAddress() ) && !user.equals( owner.getRemoteHost() ) && owner.isSslEnabled() )
			setRemoteHost( owner.getRemoteHost() ) ;
		else
			setRemoteHost( user );

		setRemotePort(JwkAttributes.getPort(socket));
		setSslAccept(false);
		attachSocket(socket);


		setConnected(true, false);
		return true;
	}

	@Override
	public void onConnected(int code, String description)
	{
		// Wait while loading, unless the connection drops.
		while(loading && isConnected() )
			doEvents();

		// The connection dropped while waiting; a nonzero code also resets state to 0.
		if( !isConnected() ) {
			if (code != 0)
				state = 0;
			return;
		}

		// sslType is set before startSsl so that re-entering onConnected does not start SSL again.
		if (getSocketType() == 2 && sslType == 0) {
			sslType = 2;
			startSsl(0);
			return;
		}

		if( owner == null )
			return;

		switch( state )
		{
			case 2:

				try
				{
					owner.fireStartTransfer(0);
					// A buffer size of 0 falls back to 8 * 8192 = 65536 bytes.
					byte[] buf = new byte[getBufferSize() == 0 ? 8 * 8192 : getBufferSize()];
					int thisread;

					// Deadline is now plus timeout seconds; it is moved forward after every read
					// that returns data.
					RssDate lastData = new RssDate().addSeconds(timeout);

					while (true)
					{
						boolean timedOut = false;
						thisread = input.read(buf,0,buf.length);

						// The loop ends on end of data or a disconnect, unless the size is
						// unknown, nothing was read and the deadline is still ahead. In that case
						// it pumps owner events and reads again.
						if( thisread <= 0 || !isConnected() ) {
							if( sizeUnknown && thisread <= 0 ) {
								timedOut = lastData.compareWith(RssDate.create()) > 0;
								if (timedOut)
									owner.doEvents();
							}
							if( !timedOut )
								break;
						}
						else
						{
							if (filter != null) {
								byte[] encoded = filter.encode(buf,0,thisread);
								sendBytes(encoded, 0, encoded.length, 3);
							} else {
								sendBytes(buf, 0, thisread, 3);
							}
							bytesRead += thisread;
							// With an unknown size, -1 is reported instead of the byte count.
							owner.fireTransfer(0,sizeUnknown ?-1:bytesRead, emptyEol );
							lastData = new RssDate().addSeconds(timeout);
						}
					}
				}
				catch( IOException ex )
				{
					// I/O failures are reported as error 303; any other exception goes to onError
					// with the same code.
					String errorDesc = "Could not read LocalFile: " + ErrorCodeException.describe(ex);
					owner.reportError( new ErrorCodeException( 303, errorDesc ) );
				}
				catch( Exception ex )
				{
					owner.onError( 303, ex.getMessage() );
				}
				finally
				{
					// Runs on every exit path, so the end event fires and the connection closes
					// even after an error.
					owner.fireEndTransfer(0);
					setConnected(false, false);
				}

				break;

			// Other states announce a transfer of kind 1 and start accepting incoming data, which
			// onDataIn then handles.
			default:
				owner.fireStartTransfer(1);
				setAcceptData(true);
		}
	}


	@Override
	public void onDisconnected(int errorLevel, String reason)
	{
		switch( state ) {
			// State 2 already fired its end event in onConnected, so it is not fired again here.
			case 2:

				break;
			default:

				owner.fireEndTransfer(1);
				break;
		}
		if( filter != null ) {
			filter.reset();
			filter = null;
		}
		state = 0;
	}


	@Override
	public void onDataIn( byte[] buffer, boolean eof )
	{
		// Decoding happens before counting, so bytesRead grows by the decoded length.
		if (filter != null)
			buffer = filter.decode( buffer, 0, buffer.length);

		bytesRead += buffer.length;

		switch( state )
		{
			case 1:
				owner.fireTransfer( 1, bytesRead, buffer);
				break;

			case 3:
				try {
					output.write(buffer,0,buffer.length);
					owner.fireTransfer(1, bytesRead, emptyEol);
				} catch (IOException ex) {
					String errorDesc = "Can't write to LocalFile: " +  ErrorCodeException.describe(ex);
					// A write failure is raised from this callback as error 304.
					throw new ErrorCodeException(304, errorDesc );
				}
				break;

			case 4:
			case 5:
			case 6:

				writeChunk(buffer,state);
				break;
		}
	}


	@Override
	public void onError(int errorLevel, String message)
	{
		// Callback messages reach the owner with a "[DI] " prefix.
		owner.onError(errorLevel, "[DI] " + message);
	}

	@Override
	public void onProgress(int percent)
	{
		owner.onProgress(percent);
		super.onProgress(percent);
	}

	@Override
	public void onStatus(String status)
	{
		owner.onStatus("[DI] "  + status);
	}
}
