/*
 * Adapts a ConnectionEngine to ConnectionApi. Accessors forward straight to the engine, and each
 * operation that can raise CertStoreException rethrows it wrapped in ComponentException. The
 * engine is given this wrapper as its callback target, and the wrapper passes onMessage and
 * onEvent on to an optional ConnectionListener, which setListener can replace at any time.
 */
package DordeNor;

public class ConnectionWrapper implements ConnectionApi
{
	private ConnectionEngine engine = null;
	private ConnectionListener listener = null;
	
	public ConnectionWrapper()
	{
		this(null);
	}

	public ConnectionWrapper(ConnectionListener listener)
	{
		this(listener, null);
	}

	public ConnectionWrapper(ConnectionListener listener, Object instance)
	{
		this.listener = listener;

		try
		{
			// The second engine argument is the caller-supplied instance, or this wrapper when
			// none is given.
			engine = new ConnectionEngine(this, instance != null ? instance : this);
			// initializing is true only while the defaults are applied (non-blocking mode and a
			// timeout of 60), and it is cleared once the constructor's try/catch is done.
			engine.initializing = true;
			engine.setBlocking(false);
			engine.setTimeout(60);
		}
		catch (CertStoreException e)
		{
			// ignore
		}

		engine.initializing = false;
	}

	public void setListener(ConnectionListener l)
	{
		listener = l;
	}

	public int getMode()
	{
		return engine.getMode();
	}

	public void setMode(int m)
	{
		try
		{
			engine.setMode(m);
		}
		catch (CertStoreException e)
		{
			// ComponentException is thrown from a method with no throws clause, so it is
			// unchecked, and callers see engine failures as runtime exceptions.
			throw new ComponentException(e);
		}
	}

	public String getText()
	{
		return engine.getText();
	}

	public void setText(String t)
	{
		try
		{
			engine.setText(t);
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}

	public boolean isActive()
	{
		return engine.isActive();
	}

	public String getHost()
	{
		return engine.getHost();
	}

	public void setHost(String h)
	{
		try
		{
			engine.setHost(h);
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}

	public String getAgent()
	{
		return engine.getAgent();
	}

	public void setPort(int p)
	{
		try
		{
			engine.setPort(p);
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}

	public int getPort()
	{
		return engine.getPort();
	}

	public String getEncoding()
	{
		return engine.getEncoding();
	}
	
	public int getBufferSize()
	{
		return engine.getBufferSize();
	}

	public void setTimeout(int t)
	{
		try
		{
			engine.setTimeout(t);
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}

	public String quote(String s)
	{
		try
		{
			return engine.quote(s);
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}

	public void connect()
	{
		try
		{
			engine.connect();
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}

	public void disconnect()
	{
		try
		{
			engine.disconnect();
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}

	public void flush()
	{
		try
		{
			engine.flush();
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}

	public void send(String data)
	{
		try
		{
			engine.send(data);
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}
	
	public void closeStream()
	{
		try
		{
			// Only closeStream checks for a missing engine before calling it.
			if (engine != null)
				engine.closeStream();
		}
		catch (CertStoreException e)
		{
			throw new ComponentException(e);
		}
	}

	public void onMessage(int code, String msg)
	{
		// Engine callbacks are dropped while no listener is set.
		if (listener != null)
			listener.onMessage(code, msg);
	}

	public void onEvent(int type, String tag, String text, int value, int psize, int ppos, String event, boolean active)
	{
		if (listener != null)
			listener.onEvent(type, tag, text, value, psize, ppos, event, active);
	}
}
