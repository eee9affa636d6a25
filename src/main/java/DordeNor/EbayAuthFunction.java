/*
 * Gets eBay access credentials through one of two flows and pushes them as the outputs
 * OAuthAccessToken, OAuthRefreshToken and ExpiresIn. With UseOAuth false, execute may run
 * GetSessionID plus an authorize step (AuthMode APP), then runs FetchToken and copies the returned
 * eBay token into both token outputs. With UseOAuth true, it builds an authorization-code
 * configuration, authorizes, and stores the returned tokens. callApi posts each Trading API call
 * and hands the SOAP response to a parser that reports records back through onRecord. The `failed`
 * flag and the message buffer are shared by callApi and onRecord, and execute must set `useOAuth`
 * before buildCredentials reads it.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fetches session ID, Ebay token and Ebay Auth Token for subsequent Ebay communication.
 */
public class EbayAuthFunction extends ApiRequest implements DataListener, Command2 {
	
	/**
	 * Each name is sent as the call-name header and also forms the response path, for example
	 * "/GetSessionIDResponse/".
	 */
	public static final String GET_SESSION_ID_CALL = "GetSessionID";
	public static final String FETCH_TOKEN_CALL = "FetchToken";
	
	/**
	 * callApi sets this before parsing an error response, so that onRecord starts collecting error
	 * text.
	 */
	private boolean failed = false;
	private StringBuilder messages = new StringBuilder();
	/**
	 * Counts every record this instance receives, failed or not, and numbers the collected error
	 * entries.
	 */
	private int messageCount=0;

    // config values
    private boolean useOAuth = false;
    
	@Override
	public void onColumns(ArrayList<ConfigSource> visited) throws ConfigException {}
	
	/**
	 * Called for each record parsed by the SoapHandler that callApi registers this object with.
	 */
	@Override
	public void onRecord(RequestParams message) throws ConfigException {
        // Error details are only collected once the call has failed.
		messageCount++;
        if (failed) {
        	// Entries are appended with no separator, e.g. "1. ShortMessage : X LongMessage : Y2.
        	// ShortMessage : ...".
        	messages.append(messageCount+". ShortMessage : "+message.getItem().getAttribute("ShortMessage"));
        	messages.append(" LongMessage : "+message.getItem().getAttribute("LongMessage"));
        }

	}

	@Override
	public void execute(Request3 request) throws ServiceException {
		initialize(request);

		OAuthConfig credentials=null;

        // A missing UseOAuth input counts as false. It must be set before either buildCredentials
        // call below.
        useOAuth = ConfigUtil.toBoolean(request.getInput("UseOAuth"), false);
		String grantType= request.getInput("AuthMode");
		
		if(!useOAuth){
			
			// In APP mode the session ID call runs first. FetchToken and the implicit-grant
			// parameters both fall back to the item's "sessionid" attribute.
			if ( !ConfigUtil.isEmpty(grantType) && ConfigUtil.equalsIgnoreCase(grantType,"APP")) {
				// get a session ID
				callApi(request,GET_SESSION_ID_CALL);
			
				credentials = buildCredentials(request);
				OAuthHelper.authorize(credentials, request, true, 1);
			}
			// fetch the auth token from eBay
			callApi(request,FETCH_TOKEN_CALL);
				
			useSessionToken(request);
		}else{
			credentials = buildCredentials(request);
			
			// WEB passes 0 as the last argument; any other mode, including an empty one, passes 1.
			if ( !ConfigUtil.isEmpty(grantType) && ConfigUtil.equalsIgnoreCase(grantType,"WEB")) {
				OAuthHelper.authorize(credentials, request,true, 0);
			}else{
				OAuthHelper.authorize(credentials, request,true, 1);
			}
			storeTokens(request,credentials);
		}
	}

	/**
	 * Builds the configuration for OAuthHelper.authorize. The branch depends on `useOAuth`, so
	 * this must be called after execute has set that field.
	 */
	public OAuthConfig buildCredentials(Request3 request) throws ConfigException{
		OAuthConfig config = OAuthConfig.fromConfigSource(request);
		config.setVersion(request.getInput("version"));
		config.setAccessTokenUrl(request.getInput("access_token_url"));
		config.setAuthorizeUrl(request.getInput("authorize_url"));

		config.setSuccessMessage("EBay Authorization Successful!");
		config.setFailureMessage("Ebay Authorization Failed!");

		if (useOAuth) {
            Hashtable nestedParams = new Hashtable();
            Hashtable extraParams = new Hashtable();

			// The runame input serves as redirect_uri both in the main params and in the extra
			// params below.
			config.getParams().put("redirect_uri",request.getInput("runame"));
			config.setCallbackUrl(request.getInput("CallbackUrl"));

			if(!ConfigUtil.isEmpty(request.getInput("scope"))){
				config.getParams().put("scope",request.getInput("scope"));
			}
			
			String verifier=request.getInput("verifier");
			if(!ConfigUtil.isEmpty(verifier)){
				// The verifier is URL-decoded before it is stored.
				config.setVerifier(ConfigUtil.urlDecode(verifier));
			}
			
			extraParams.put("redirect_uri", request.getInput("runame"));
			// The Basic header is "Basic " plus the base64 of "id:secret"; for client id "a" and
			// secret "b", the encoded text is "a:b".
			String authCredentials = "Basic "+ConfigUtil.base64Encode(request.getInput("OAuthClientId")+":"+request.getInput("OAuthClientSecret"));
			nestedParams.put("Authorization",authCredentials);
			
			config.setExtraParams(extraParams);
			config.setNestedParams(nestedParams);
			config.setGrantType("authorization_code");
			
			config.setRequestTokenUrl(request.getInput("access_token_url"));
		} else {
			// Implicit flow: the session ID is read from the current item's attribute, not from
			// the inputs.
			config.setGrantType("implicit");
			config.setClientId("abc");
			config.setClientSecret("abc");
			config.setCallbackUrl(request.getInput("CallbackUrl"));
			Hashtable params = new Hashtable();
			
			String sessionId = request.getItem().getAttribute("sessionid");
			StringBuffer ruparams = new StringBuffer();
			ruparams.append("access_token=ABC123");
			ruparams.append("&sessionid=").append(ConfigUtil.urlEncode(sessionId));
			
			// State is appended only when non-empty. For sessionid S1 and State st, ruparams
			// becomes "access_token=ABC123&sessionid=S1&state=st".
			if (!ConfigUtil.isEmpty(request.getInput("State"))) {
				ruparams.append("&state=").append(ConfigUtil.urlEncode(request.getInput("State")));
			}
			
			params.put("ruparams", ruparams.toString());
			params.put("RUName", request.getInput("runame"));
			params.put("SessID", sessionId);
			// setParams installs a new map, whereas the OAuth branch adds keys to the existing
			// getParams map.
			config.setParams(params);
		}
		return config;
	}
	
	/**
	 * Stores the access token, refresh token and expiry returned by the OAuth flow.
	 * @param c
	 * @param credentials
	 */
	public static void storeTokens(Request3 c, OAuthConfig credentials) throws ServiceException {
		
		// Clears every attribute of the current item before the token outputs are set and pushed.
		c.getItem().removeAttributes("*");
	
		c.setOutput("OAuthAccessToken", credentials.getToken());
		String tempRefresh= (String)credentials.getParams().get("refresh_token");
		// If the response carried no refresh token, the caller's OAuthRefreshToken input is passed
		// through instead.
		if(ConfigUtil.isEmpty(tempRefresh)){
			tempRefresh = c.getInput("OAuthRefreshToken");
		}
		c.setOutput("OAuthRefreshToken", tempRefresh);
	
		// expires_in is copied as the string found in the params map, with no conversion.
		c.setOutput("ExpiresIn", (String)credentials.getParams().get("expires_in")) ;
		c.pushItem();
		
	
	}
	
	/**
	 * Stores the eBay auth token and the time left until its hard expiration.
	 * @param c
	 * @throws ConfigException
	 */
	public void useSessionToken(Request3 c) throws ServiceException{
		
		// Both attributes are read before removeAttributes("*") below, which would otherwise erase
		// them.
		String ebayAuthToken = c.getItem().getAttribute("eBayAuthToken");
		TimeMark hardExpiresIn =TimeMark.parse(c.getItem().getAttribute("HardExpirationTime")) ;
		TimeMark current = TimeMark.now();
		// Milliseconds until the hard expiry: expiry 10:00:00 with now 09:00:00 gives 3600000. A
		// past expiry gives a negative value.
		long expiresIn=hardExpiresIn.getMillis() -current.getMillis();
		
			c.getItem().removeAttributes("*");
			c.setOutput("OAuthAccessToken", ebayAuthToken);
			c.setOutput("OAuthRefreshToken", ebayAuthToken);
			c.setOutput("ExpiresIn",expiresIn+"") ;
			c.pushItem();
		
	}
	
	/**
	 * Sends one Trading API call with a single parameter (RuName for GetSessionID, SessionID
	 * otherwise) and parses the reply. It throws when the reply's Ack is Failure.
	 */
	private void callApi(Request3 request, String callname) throws ConfigException {

		ArrayList outParams = new ArrayList();
		ApiRequest.Parameter param = new ApiRequest.Parameter();
		
		
		
		if(ConfigUtil.equalsIgnoreCase(callname, GET_SESSION_ID_CALL)){
			param.name = "RuName";
			param.value = request.getInput("runame");	
		}  else {
			param.name = "SessionID";
			// A non-null sessionid input wins even when empty. In that case there is no fallback
			// to the attribute, and the check below throws.
			param.value = request.getInput("sessionid") !=null? request.getInput("sessionid") :request.getItem().getAttribute("sessionid");
			if(ConfigUtil.isEmpty(param.value)){
				throw DriverMessages.createException("500", "A 'SessionId is required in order to get token .");
			}
		}
		 
		outParams.add(param);
		// callname is stored in `settings` before HttpRequestConfig and buildRequestBody read
		// `settings`.
		settings.set("callname", callname);
		
		HttpRequestConfig hconf = new HttpRequestConfig(settings);

		hconf.setVariable("X-EBAY-API-CALL-NAME",callname);// the name of the API being called
		hconf.setVariable("X-EBAY-API-COMPATIBILITY-LEVEL","967");// the version of the API
		hconf.setVariable("X-EBAY-API-DEV-NAME", request.getInput("devid"));// your developer identity
		hconf.setVariable("X-EBAY-API-APP-NAME", request.getInput("oauthclientid"));// your application identity
		hconf.setVariable("X-EBAY-API-CERT-NAME", request.getInput("oauthclientsecret"));// your application certificate
		hconf.setVariable("X-EBAY-API-SITEID", request.getInput("siteid"));
		hconf.setAccept("application/soap+xml");
		
			hconf.setUrl(settings.get("TraidingApiUrl"));
		HttpRequestEngine engine = new HttpRequestEngine(hconf);
		String requestMessage = buildRequestBody(settings,outParams);
		engine.setRequestBody(requestMessage);
		ContentFetcher ofine = new ContentFetcher();
		// The whole response is read into a string before any parsing.
		String offlineResponse = ofine.fetch(engine);
		SoapHandler handler = new SoapHandler(request);
		handler.setContentType(engine.getContentType());
		// The content type is copied to the handler before the engine is reset.
		engine.reset();
		handler.setListener(this);
		String path = "/" + callname + "Response/";
		
		// the response reports failures through its "Ack" tag
		if (offlineResponse.indexOf("<Ack>Failure</Ack>") != -1) {
			failed = true;
			String errpath =  path + "Errors";
			handler.parse(offlineResponse, errpath);
			throw DriverMessages.createException("500", "Error : " + messages.toString());
		}
		handler.parse(offlineResponse, path);
	}

	  @Override
	  public String getDescription() {
	  // Returns an empty description.
	  return "";
	  }
}
