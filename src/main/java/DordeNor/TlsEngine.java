package DordeNor;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS session on the runtime's SSLEngine, driven through buffers: records from the peer go in with
 * {@link #receive}, plain data with {@link #send}; the handler gets the records to send and the plain
 * data received. An inactive engine passes data through unchanged.
 * <p>
 * Protocols are a bit mask: TLS 1.0 0xC0, TLS 1.1 0x300, TLS 1.2 0xC00, TLS 1.3 0x3000.
 */
class TlsEngine
{
	/**
	 * Set while the owner sets the engine up: settings are then taken even while a session runs.
	 */
	public boolean proxyUser = false;

	private final TlsEventHandler handler;
	private boolean logging = false;
	private boolean active = false;
	private boolean serverMode = false;
	private String cipherSuites = "*";
	private int enabledProtocols = 65535;
	private String signatureAlgorithms = "";
	private String ecCurves = "";
	private String keyShareGroups = "";
	private String signatureSchemes = "";
	private String supportedGroups = "";
	private Certificate2 certificate = new Certificate2();
	private SSLEngine engine = null;
	private ByteBuffer inbound = ByteBuffer.allocate(0);
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private boolean ready = false;
	private boolean closed = false;

	/**
	 * @param handler receives the events
	 * @param owner the component the engine works for
	 */
	TlsEngine(TlsEventHandler handler, Object owner)
	{
		this.handler = handler;
	}

	private void checkIdle()
	{
		if (!proxyUser && engine != null && !closed)
		{
			throw new CryptoException2(301, "The setting cannot be changed while a session runs.");
		}
	}

	private void status(String info)
	{
		if (logging)
		{
			handler.onStatus(info);
		}
	}

	public void setLogging(boolean logging)
	{
		this.logging = logging;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		checkIdle();
		this.active = active;
	}

	public boolean isServerMode()
	{
		return serverMode;
	}

	public void setServerMode(boolean serverMode)
	{
		checkIdle();
		this.serverMode = serverMode;
	}

	public String getCipherSuites()
	{
		return cipherSuites;
	}

	/**
	 * The cipher suites, by their standard names separated by commas; "*" for the runtime's.
	 */
	public void setCipherSuites(String cipherSuites)
	{
		checkIdle();
		this.cipherSuites = cipherSuites == null || cipherSuites.trim().length() == 0 ? "*" : cipherSuites;
	}

	public int getEnabledProtocols()
	{
		return enabledProtocols;
	}

	public void setEnabledProtocols(int enabledProtocols)
	{
		checkIdle();
		this.enabledProtocols = enabledProtocols;
	}

	public String getSignatureAlgorithms()
	{
		return signatureAlgorithms;
	}

	public void setSignatureAlgorithms(String value)
	{
		checkIdle();
		signatureAlgorithms = value;
	}

	public String getEcCurves()
	{
		return ecCurves;
	}

	public void setEcCurves(String value)
	{
		checkIdle();
		ecCurves = value;
	}

	public String getKeyShareGroups()
	{
		return keyShareGroups;
	}

	public void setKeyShareGroups(String value)
	{
		checkIdle();
		keyShareGroups = value;
	}

	public String getSignatureSchemes()
	{
		return signatureSchemes;
	}

	public void setSignatureSchemes(String value)
	{
		checkIdle();
		signatureSchemes = value;
	}

	public String getSupportedGroups()
	{
		return supportedGroups;
	}

	public void setSupportedGroups(String value)
	{
		checkIdle();
		supportedGroups = value;
	}

	public Certificate2 getCertificate()
	{
		return certificate;
	}

	/**
	 * The certificate the engine presents, with its private key; null for none.
	 */
	public void setCertificate(Certificate2 certificate)
	{
		checkIdle();
		this.certificate = certificate;
	}

	public boolean isHandshakeComplete()
	{
		return ready;
	}

	public String resolveHost(String hostName)
	{
		try
		{
			return InetAddress.getByName(hostName).getHostAddress();
		}
		catch (Exception ex)
		{
			throw new CryptoException2(ex, 302, "Cannot resolve host " + hostName + ": " + ex.getMessage());
		}
	}

	private String[] protocols()
	{
		Vector names = new Vector();
		String[] all = { "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };
		int[] bits = { 0xC0, 0x300, 0xC00, 0x3000 };
		for (int i = 0; i < all.length; i++)
		{
			if ((enabledProtocols & bits[i]) != 0)
			{
				names.add(all[i]);
			}
		}
		return (String[])names.toArray(new String[0]);
	}

	/**
	 * Starts a session, unless one runs: a client sends its hello.
	 */
	public void start()
	{
		if (!active || (engine != null && !closed))
		{
			return;
		}
		try
		{
			SSLContext context = SSLContext.getInstance("TLS");
			KeyManager[] keys = certificate != null && certificate.getPrivateKey() != null ? certificate.getKeyManagers() : null;
			context.init(keys, new TrustManager[] { new PeerTrust() }, null);
			engine = context.createSSLEngine();
			engine.setUseClientMode(!serverMode);
			engine.setEnabledProtocols(protocols());
			if (!cipherSuites.equals("*"))
			{
				engine.setEnabledCipherSuites(CodecUtil.split(cipherSuites, ",", true));
			}
			if (serverMode)
			{
				engine.setWantClientAuth(true);
			}
			inbound = ByteBuffer.allocate(0);
			pending.reset();
			ready = false;
			closed = false;
			engine.beginHandshake();
			status("Starting TLS handshake.");
			pump();
		}
		catch (CryptoException2 ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CryptoException2(ex, 303, "TLS error: " + ex.getMessage());
		}
	}

	/**
	 * Takes records from the peer.
	 */
	public void receive(byte[] data, int offset, int length, int flags)
	{
		if (!active)
		{
			handler.onDataIn(data, offset, length);
			return;
		}
		if (engine == null)
		{
			start();
		}
		ByteBuffer joined = ByteBuffer.allocate(inbound.remaining() + length);
		joined.put(inbound).put(data, offset, length).flip();
		inbound = joined;
		try
		{
			pump();
			if (ready && !closed && pending.size() > 0)
			{
				flushPending();
			}
		}
		catch (CryptoException2 ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CryptoException2(ex, 303, "TLS error: " + ex.getMessage());
		}
	}

	/**
	 * Sends plain data; before the handshake is complete it waits for it.
	 */
	public void send(byte[] data, int offset, int length)
	{
		if (!active)
		{
			handler.onDataOut(data, offset, length);
			return;
		}
		if (engine == null)
		{
			start();
		}
		if (closed)
		{
			throw new CryptoException2(304, "The TLS session is closed.");
		}
		pending.write(data, offset, length);
		if (ready)
		{
			flushPending();
		}
	}

	/**
	 * Ends the session with a close_notify alert.
	 */
	public void stop()
	{
		if (engine == null || closed)
		{
			return;
		}
		try
		{
			engine.closeOutbound();
			pump();
		}
		catch (Exception ex)
		{
			throw new CryptoException2(ex, 303, "TLS error: " + ex.getMessage());
		}
		finally
		{
			closing();
		}
	}

	public void dispose()
	{
		engine = null;
		inbound = ByteBuffer.allocate(0);
		pending.reset();
		ready = false;
	}

	private void flushPending()
	{
		try
		{
			ByteBuffer source = ByteBuffer.wrap(pending.toByteArray());
			pending.reset();
			while (source.hasRemaining() && !closed)
			{
				if (!wrap(source))
				{
					pending.write(source.array(), source.position(), source.remaining());
					break;
				}
			}
		}
		catch (CryptoException2 ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CryptoException2(ex, 303, "TLS error: " + ex.getMessage());
		}
	}

	/**
	 * Runs the handshake and reads records as far as the data at hand allows.
	 */
	private void pump() throws Exception
	{
		while (engine != null)
		{
			SSLEngineResult.HandshakeStatus state = engine.getHandshakeStatus();
			if (state == SSLEngineResult.HandshakeStatus.NEED_TASK)
			{
				for (Runnable task = engine.getDelegatedTask(); task != null; task = engine.getDelegatedTask())
				{
					task.run();
				}
			}
			else if (state == SSLEngineResult.HandshakeStatus.NEED_WRAP)
			{
				if (!wrap(ByteBuffer.allocate(0)))
				{
					return;
				}
			}
			else if (!inbound.hasRemaining() || !unwrap())
			{
				return;
			}
		}
	}

	private boolean wrap(ByteBuffer source) throws Exception
	{
		ByteBuffer output = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
		SSLEngineResult result = engine.wrap(source, output);
		while (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW)
		{
			output = ByteBuffer.allocate(output.capacity() * 2);
			result = engine.wrap(source, output);
		}
		output.flip();
		if (output.hasRemaining())
		{
			handler.onDataOut(output.array(), 0, output.limit());
		}
		finished(result);
		if (result.getStatus() == SSLEngineResult.Status.CLOSED)
		{
			closing();
			return false;
		}
		return result.bytesConsumed() > 0 || result.bytesProduced() > 0;
	}

	private boolean unwrap() throws Exception
	{
		ByteBuffer output = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
		SSLEngineResult result = engine.unwrap(inbound, output);
		while (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW)
		{
			output = ByteBuffer.allocate(output.capacity() * 2);
			result = engine.unwrap(inbound, output);
		}
		output.flip();
		if (output.hasRemaining())
		{
			handler.onDataIn(output.array(), 0, output.limit());
		}
		finished(result);
		if (result.getStatus() == SSLEngineResult.Status.CLOSED)
		{
			if (!engine.isOutboundDone())
			{
				engine.closeOutbound();
				return true;
			}
			closing();
			return false;
		}
		return result.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW
			&& (result.bytesConsumed() > 0 || result.bytesProduced() > 0);
	}

	private void finished(SSLEngineResult result)
	{
		if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.FINISHED && !ready)
		{
			ready = true;
			status("TLS handshake complete: " + engine.getSession().getProtocol() + ", " + engine.getSession().getCipherSuite() + ".");
			handler.onReady();
			if (pending.size() > 0)
			{
				flushPending();
			}
		}
	}

	private void closing()
	{
		if (!closed)
		{
			closed = true;
			status("TLS session closed.");
			handler.onClosed();
		}
	}

	/**
	 * Asks the handler whether to trust the peer's certificate, telling it whether the runtime's trusted
	 * certificates do.
	 */
	private class PeerTrust implements X509TrustManager
	{
		private final X509TrustManager trusted;

		PeerTrust() throws Exception
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore)null);
			X509TrustManager found = null;
			TrustManager[] managers = factory.getTrustManagers();
			for (int i = 0; i < managers.length && found == null; i++)
			{
				if (managers[i] instanceof X509TrustManager)
				{
					found = (X509TrustManager)managers[i];
				}
			}
			trusted = found;
		}

		private void check(X509Certificate[] chain, String authType, boolean server) throws CertificateException
		{
			boolean[] trustState = new boolean[1];
			try
			{
				if (server)
				{
					trusted.checkServerTrusted(chain, authType);
				}
				else
				{
					trusted.checkClientTrusted(chain, authType);
				}
				trustState[0] = true;
			}
			catch (CertificateException ex)
			{
				trustState[0] = false;
			}
			byte[] encoded = chain[0].getEncoded();
			String commonName = "";
			try
			{
				for (Rdn part : new LdapName(chain[0].getSubjectX500Principal().getName()).getRdns())
				{
					if (part.getType().equalsIgnoreCase("CN"))
					{
						commonName = String.valueOf(part.getValue());
					}
				}
			}
			catch (Exception ex)
			{
				commonName = chain[0].getSubjectX500Principal().getName();
			}
			String thumbprint = CertificateCodec.thumbprint("SHA1", encoded);
			String algorithm = chain[0].getPublicKey().getAlgorithm();
			if (server)
			{
				handler.onServerAuthentication(encoded, commonName, algorithm, thumbprint, trustState);
			}
			else
			{
				handler.onClientAuthentication(encoded, commonName, algorithm, thumbprint, trustState);
			}
			if (!trustState[0])
			{
				throw new CertificateException("The " + (server ? "server" : "client") + " certificate is not trusted.");
			}
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			check(chain, authType, true);
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			check(chain, authType, false);
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return trusted.getAcceptedIssuers();
		}
	}
}
