/*
 * Offers a facade over a WhoisClient2 instance whose methods throw no checked exceptions: each
 * setter and action forwards to the inner client and rethrows its CryptoException2 as
 * ComponentException. Each getter reads a property of the inner client or of its proxy settings.
 * The inner client reports events back through the WhoisEventSink methods, which forward them to
 * the listener when one is set. The proxy type is available as an int and as a name, with NONE=0,
 * TUNNEL=1, SOCKS4=2 and SOCKS5=3 mapped in the two name methods.
 */
package DordeNor;

public class WhoisClient implements WhoisEventSink
{
	private WhoisClient2 client;
	private WhoisListener listener;

	public WhoisClient()
	{
		this(null);
	}

	public WhoisClient(WhoisListener listener)
	{
		this(listener, null);
	}
	
	public WhoisClient(WhoisListener listener, Object tag)
	{
		client = null;
		this.listener = listener;
		
		try {
			// The inner client gets this object as its event sink, and the tag, or this object
			// when the tag is null, as its second argument.
			client = new WhoisClient2(this, ((tag != null) ? tag : this)); 
			// Defaults are applied while initializing is set, and the flag is cleared afterward:
			// logging off, a preset server, an empty registrar server and port 43, the standard
			// WHOIS port.
			client.initializing = true;
			client.setLogEnabled(false);
			client.setServer("whois.internic.net");
			client.setRegistrarServer("");
			client.setRemotePort(43);
		} catch (CryptoException2 e) {
		}
		client.initializing = false;
	}
	
	public void setListener(WhoisListener h)
	{
		listener = h;
	}
	
	public String getServerAddress()
	{
		String r = null;
		
		r = client.getServer();
		
		return r;
	}
	
	public void setServerAddress(String val)
	{
		try {
			client.setServer(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public String getHost()
	{
		String r = null;
		
		// Reads the inner client's response, not a host setting.
		r = client.getResponse();
		
		return r;
	}
	
	public void resetProxy()
	{
		try {
			// Passing null clears the firewall settings.
			client.setFirewall((FirewallSettings)null);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public void useDefaultProxy()
	{
		try {
			// Installs a FirewallSettings object with its default values.
			client.setFirewall(new FirewallSettings());
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}

	public boolean isProxyEnabled()
	{
		boolean r = false;
		
		r = client.getProxy().isEnabled();
		
		return r;
	}
	
	public void setProxyEnabled(boolean val)
	{
		try {
			client.getProxy().setEnabled(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public int getProxyType()
	{
		int r = 0;
		
		r = client.getProxy().getType();
		
		return r;
	}
	
	public String getProxyTypeName()
	{
		String r = null;
		
		try {
			int val = getProxyType();
			switch(val)
			{
			case 0:
				r = "NONE";
				break;
			case 1:
				r = "TUNNEL";
				break;
			case 2:
				r = "SOCKS4";
				break;
			case 3:
				r = "SOCKS5";
				break;
			default:
				// A type outside 0 to 3 reaches the caller as ComponentException.
				throw new CryptoException2("The Enum value '" + val + "' is invalid.");
			}
		}
		catch(CryptoException2 e) {
			throw new ComponentException(e);
		}
		return r;
	}
	
	public void setProxyType(int val)
	{
		try {
			client.getProxy().setType(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public void setProxyTypeName(String val)
	{
		try {
			// Matching is case-insensitive; null or an unknown name throws ComponentException, and
			// a valid name goes through setProxyType.
			if(val == null)
				throw new CryptoException2("The Enum string value can't be null.");
			if(val.equalsIgnoreCase("NONE"))
				setProxyType(0);
			else if(val.equalsIgnoreCase("TUNNEL"))
				setProxyType(1);
			else if(val.equalsIgnoreCase("SOCKS4"))
				setProxyType(2);
			else if(val.equalsIgnoreCase("SOCKS5"))
				setProxyType(3);
			else
				throw new CryptoException2("The Enum string value '" + val + "' is invalid.");
		}
		catch(CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public String getProxyHost()
	{
		String r = null;
		
		r = client.getProxy().getHost();
		
		return r;
	}
	
	public void setProxyHost(String val)
	{
		try {
			client.getProxy().setHost(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public String getProxyUser()
	{
		String r = null;
		
		r = client.getProxy().getUser();
		
		return r;
	}
	
	public void setProxyUser(String val)
	{
		try {
			client.getProxy().setUser(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public int getProxyPort()
	{
		int r = 0;
		
		r = client.getProxy().getPort();
		
		return r;
	}
	
	public void setProxyPort(int val)
	{
		try {
			client.getProxy().setPort(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public String getProxyPassword()
	{
		String r = null;
		
		r = client.getProxy().getPassword();
		
		return r;
	}
	
	public void setProxyPassword(String val)
	{
		try {
			client.getProxy().setPassword(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public boolean isDebugging()
	{
		boolean r = false;
		
		// Reports the inner client's idle state.
		r = client.isIdle();
		
		return r;
	}
	
	public String getResponse()
	{
		String r = null;
		
		// Reads the inner client's reply text, which is separate from the response that getHost
		// returns.
		r = client.getReplyText();
		
		return r;
	}
	
	public void setCharset(String val)
	{
		try {
			client.setCharset(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public String getResult()
	{
		String r = null;
		
		// getResult and setQuery both use the registrar server property, so a value set through
		// setQuery is read back by getResult.
		r = client.getRegistrarServer();
		
		return r;
	}
	
	public void setQuery(String val)
	{
		try {
			client.setRegistrarServer(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public int getTimeout()
	{
		int r = 0;
		
		r = client.getTimeout();
		
		return r;
	}
	
	public void setTimeout(int val)
	{
		try {
			client.setTimeout(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public int getPort()
	{
		int r = 0;
		
		r = client.getRemotePort();
		
		return r;
	}
	
	public void setPort(int val)
	{
		try {
			client.setRemotePort(val);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public String lookup(String domainName)
	{
		try {
			return client.lookup(domainName);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}

	public void connect()
	{
		try {
			client.connect();
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public void disconnect()
	{		
		try {
			client.disconnect();
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public void sendQuery(String event)
	{
		try {
			client.query(event);
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public void close()
	{
		try {
			// close resets the inner client, while dispose releases it and is the only method that
			// checks for a null client.
			client.reset();
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public void dispose()
	{
		try {
			if(client != null)
				client.dispose();
		} catch (CryptoException2 e) {
			throw new ComponentException(e);
		}
	}
	
	public void notifyStatus(int statusCode, String description)
	{
		// Callbacks from the inner client are dropped when no listener is set; setListener can
		// change the target at any time.
		if(listener != null)
			listener.onStatus(statusCode,description);
	}

	public void notifyResponse(String result, int type, String subType)
	{
		if(listener != null)
			listener.onResponse(result,type,subType);
	}

	public void notifyError(int ErrorCode, String description)
	{
		if(listener != null)
			listener.onError(ErrorCode,description);
	}

	public void notifyData(int errorCode, String details)
	{
		if(listener != null)
			listener.onData(errorCode,details);
	}
}
