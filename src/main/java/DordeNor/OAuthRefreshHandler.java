package DordeNor;

/**
 * default implementation of the OAuth refresh procedure
 */
public class OAuthRefreshHandler
	implements Command2
{
    public OAuthRefreshHandler()
    {
    }

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public void execute(Request3 configSource)
		throws ServiceException
	{
        // onRefresh runs after the grant type is set and before the token request, so overrides
        // can adjust the config. Tokens are written only after the request returns.
        OAuthConfig oc = OAuthConfig.fromConfigSource(configSource);
        oc.setGrantType("refresh");
		onRefresh(configSource, oc);
		OAuthHelper.requestToken(oc, configSource, true, 0);
		writeTokens(configSource, oc);
	}

    /**
     * override to provide any pre-token ritual
     */
	public void onRefresh(Request3 configSource, OAuthConfig salesforceOAuthConfig)
        throws ConfigException
	{
	}

    /**
     * override if you want to write out tokens somewhere else
     */
	public void writeTokens(Request3 configSource, OAuthConfig salesforceOAuthConfig)
        throws ServiceException
	{
		configSource.setOutput("OAuthAccessToken", salesforceOAuthConfig.getToken());
		configSource.setOutput("OAuthRefreshToken", salesforceOAuthConfig.getRefreshTokenValue());
		configSource.setOutput("ExpiresIn", (String) salesforceOAuthConfig.getParams().get("expires_in"));
        // pushRow after the three outputs emits them as one row.
        configSource.pushRow();
    }
}
