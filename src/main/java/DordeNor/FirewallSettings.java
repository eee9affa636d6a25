package DordeNor;

/**
 * Firewall settings used for HTTP and HTTPS connections.
 */
public class FirewallSettings extends SettingsBase
{
    private boolean    connected = false;
    private String     authorization = "";
    private String     host = "";
    private String     password = "";
    private int        port = 0;
    private int        type = 0;
    private String     user = "";
    private boolean    autoDetect = false;
    private String     domain = "";
    private String     workstation = "";
    private boolean    enabled = true;

    /**
     * Constructs a new <code>FirewallSettings</code> object with default
     * settings.
     */
    public FirewallSettings()
    {
    }

    /**
     * Constructs a new <code>FirewallSettings</code> object with some
     * firewall proxy properties initialized.
     *
     * @param host Host name of the proxy server or its IP address.
     * @param password Password to access the proxy server.
     * @param port Port number of the proxy server or 0 to use default
     *      port value determined by the proxy type.
     * @param type Type of the proxy server.
     * @param user User name to access the proxy server.
     *
     * @throws ApplicationException Thrown if any error occurs.
     *
     * @see DordeNor.FirewallSettings#setHost
     * @see DordeNor.FirewallSettings#setPassword
     * @see DordeNor.FirewallSettings#setPort
     * @see DordeNor.FirewallSettings#setType
     * @see DordeNor.FirewallSettings#setUser
     */
    public FirewallSettings(String host, String password, int port, int type, String user)
    {
        setHost(host);
        setPassword(password);
        setPort(port);
        setType(type);
        setUser(user);
    }

    /**
     * Returns prepared authorization string.
     *
     * @return Authorization string.
     */
    public String getAuthorization()
    {
        return authorization;
    }

    /**
     * Returns host name of the proxy server.
     *
     * @return Host name of the proxy server.
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Returns password used to access the Internet proxy server.
     *
     * @return Password used to access the Internet proxy server.
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Returns the port number of the proxy server.
     * <i>Note:</i> zero signifies that a default port number must be used.
     *
     * @return Port number of the proxy server.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Returns proxy server type.
     *
     * @return Proxy server type.
     */
    public int getType()
    {
        return type;
    }

    /**
     * Returns user name that is used to authorize the Internet proxy server.
     *
     * @return User name that is used to authorize the Internet proxy server.
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Returns true if the component is marked as connected.
     *
     * @return true if the component is marked as connected.
     */
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Returns true if host and port information for the proxy server will
     * be detected automatically by the component. Default value is false.
     *
     * @return true if host and port information for the proxy server will
     * be detected automatically by the component.
     */
    public boolean isAutoDetect() 
    {
        return autoDetect;
    }

    /**
     * Returns the proxy server authentication domain.
     *
     * @return Proxy server authentication domain.
     */    
	public String getDomain() 
	{
		return domain;
	}

    /**
     * Returns the proxy server authentication workstation.
     *
     * @return Proxy server authentication workstation.
     */    
	public String getWorkstation()
	{
		return workstation;
	}

	/**
     * Sets authorization for the proxy server.
     *
     * @param value Authorization string.
     *
     * @throws ApplicationException Thrown if the component is in connected state.
     */
    public void setAuthorization(String value) throws ApplicationException
    {
        if (connected)
            throw new ApplicationException(211, "Cannot change Firewall Authorization while connected.");

        authorization = (value != null) ? value : "";
    }

    /**
     * Sets the Internet proxy host address.
     * 
     * @param value Host address for the Internet proxy server.
     * @throws ApplicationException Thrown if the component is in connected state.
     * @see DordeNor.FirewallSettings#setType
     */
    public void setHost(String value)
    {
        if (connected)
            throw new ApplicationException(211, "Cannot change Firewall Host while connected.");

        host = (value != null) ? value : "";
    }

	/**
	 * Sets a password of the Internet proxy to be used to control access to the
	 * Internet.
	 * 
	 * @param value Password of the Internet server.
	 * @throws ApplicationException Thrown if the component is in connected state.
	 */
    public void setPassword(String value)
    {
        if (connected)
            throw new ApplicationException(211, "Cannot change Firewall Password while connected.");

        password = (value != null) ? value : "";
        updateAuthorization();
    }

    /**
     * Sets the port number of the proxy host.
     *
     * @param value The port number of the proxy host.
     *              Note: zero signifies that a default port number that corresponds with the proxy type must be used.
     * @throws ApplicationException if the component is in connected state.
     * @see DordeNor.FirewallSettings#setType
     */
    public void setPort(int value)
    {
        if (connected)
            throw new ApplicationException(211, "Cannot change Firewall Port while connected.");

        port = value;
    }

    /**
     * Sets type of the proxy server.
     * If the <code>port</code> property is zero and the type is not zero,
     * the port is set to 80 for type 1 and to 1080 for any other type.
     *
     * @param value Type of the proxy server.
     * @throws ApplicationException if the component is in connected state.
     * @see DordeNor.FirewallSettings#setPort
     */
    public void setType( int value )
    {
        if ( connected )
            throw new ApplicationException( 211, "Cannot change Firewall Type while connected." );

        type = value;
        if ( this.port == 0 && value != 0 )
        {
            this.port = value == 1 ? 80 : 1080;
        }
    }

    /**
     * Sets a user name used to control access to the Internet proxy server.
     *
     * @param value User name of the Internet proxy server.
     * @throws ApplicationException if the component is in connected state.
     */
    public void setUser(String value)
    {
        if (connected)
            throw new ApplicationException(211, "Cannot change Firewall User while connected.");

        user = (value != null) ? value : "";
        updateAuthorization();
    }

    /**
     * Sets whether host and port information for the proxy server will
     * be detected automatically by the component. Default value is false.
     *
     * @param autoDetect true to enable automatic detection, false otherwise.
     */
    public void setAutoDetect(boolean autoDetect)
    {
        if( autoDetect && !Asn1Strings.isAvailable( OptionHandler.FIREWALL_AUTO_DETECT ) )
            throw new ApplicationException( 702, "Automatic firewall detection functionality is not available in android." );

        if (connected)
            throw new ApplicationException(211, "Cannot change Firewall AutoDetect while connected.");
        this.autoDetect = autoDetect;
    }

    /**
     * Sets the proxy server authentication domain.
     *
     * @param domain Proxy server authentication domain.
     */
    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    /**
     * Sets proxy server authentication workstation.
     *
     * @param workstation Proxy server authentication workstation.
     */
    public void setWorkstation(String workstation)
    {
        this.workstation = workstation;
    }

    // Builds the authorization value from "user:password", or clears it when both are empty.
    private void updateAuthorization()
    {
        if (user.length() == 0 && password.length() == 0)
            authorization = "";
        else
        {
			DataEncoder encAux = new DataEncoder(null, new Object());
            encAux.mode = 1;
            encAux.setLimit(65535);
            encAux.setInput(Asn1Strings.toBytes(user + ":" + password));
			try
			{
				encAux.encode(2);
			}
			catch(ApplicationException e)
			{
			}
            authorization = Asn1Strings.fromBytes(encAux.getOutput());
        }
    }

    /**
     * Returns true if this object is enabled.
     *
     * @return true if this object is enabled.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Sets object enable state.
     *
     * @param enabled Enable state.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    /**
     * Sets connection state. Method for internal use only.
     *
     * @param connected Connection state.
     */
    public void setConnected( boolean connected )
    {
      this.connected =  connected;
    }
}
