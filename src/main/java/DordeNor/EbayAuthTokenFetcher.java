/*
 * Builds an authorization URL and returns it as the single output "url". With UseOAuth set, it
 * fills in an authorization_code grant from runame and an optional scope. Otherwise it first runs
 * a GetSessionID SOAP call, then builds an implicit-grant URL whose parameters carry the session
 * id. The class listens to its own SOAP parse. On a failed response, onRecord collects numbered
 * LongMessage texts while useOAuth is true, and requestSessionId throws them as one error.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;

public class EbayAuthTokenFetcher extends ApiRequest implements DataListener, NamedOperation {
   private StringBuilder errorBuffer;
   // set while the error part of a failed response is parsed, so messages are collected
   private boolean useOAuth;
   /**
    * Running number put before each collected message; it grows on every record, whether collected
    * or not.
    */
   private int messageCount = 0;
   /**
    * Read from the UseOAuth parameter, with false as the default.
    */
   private boolean useOAuthFlag = false;

   @Override
   public void onColumns(ArrayList<ConfigSource> cookies) throws ServiceException {
   }

   @Override
   public void onRecord(RequestParams params) throws ServiceException {
      ++this.messageCount;
      if (this.useOAuth) {
         // Example: two failure records give "1. first" followed directly by "2. second", with no
         // separator between them.
         this.errorBuffer.append(this.messageCount + ". " + params.getRecord().getValue("LongMessage", 0));
      }
   }

   @Override
   public void execute(RequestParams params) throws ServiceException {
      this.initialize(params);
      OAuthConfig config = OAuthConfig.fromConfigSource(params);
      String url = "";
      this.useOAuthFlag = StringUtil.toBoolean(params.getParameter("UseOAuth"), false);
      if (this.useOAuthFlag) {
         // Puts runame as redirect_uri in the config's parameter map; scope is added only when it
         // is non-empty.
         config.getParams().put("redirect_uri", params.getParameter("runame"));
         if (!StringUtil.isEmpty(params.getParameter("scope"))) {
            config.getParams().put("scope", params.getParameter("scope"));
         }
         config.setGrantType("authorization_code");
         url = OAuthHelper.buildAuthorizeUrl(config, params, true);
      } else {
         // Must finish before sessionid is read from params' record below; it throws on a failure
         // response or when DevId or runame is missing.
         this.requestSessionId(params);
         config.setVersion(params.getParameter("version"));
         config.setAuthorizeUrl(params.getParameter("authorize_url"));
         config.setGrantType("implicit");
         config.setClientId("abc");
         String sessionId = params.getRecord().getString("sessionid");
         Hashtable redirectParams = new Hashtable();
         StringBuffer query = new StringBuffer();
         // Example: session id S and state T give access_token=ABC123&sessionid=S&state=T, with S
         // and T each passed through StringUtil.encode.
         query.append("access_token=ABC123&sessionid=").append(StringUtil.encode(sessionId));
         if (!StringUtil.isEmpty(params.getParameter("State"))) {
            query.append("&state=").append(StringUtil.encode(params.getParameter("State")));
         }

         redirectParams.put("ruparams", query.toString());
         redirectParams.put("RUName", params.getParameter("runame"));
         redirectParams.put("SessID", sessionId);
         // The three entries ruparams, RUName and SessID are set as the config's parameters for
         // building the URL.
         config.setParams(redirectParams);
         url = OAuthHelper.buildAuthorizeUrl(config, params, true);
      }

      // Clears every field of the record ("*") before setting url and committing.
      params.getRecord().clearFields("*");
      params.setOutput("url", url);
      params.commit();
   }

   private void requestSessionId(RequestParams params) throws ServiceException {
      String callName = "GetSessionID";
      // These shared properties name the call and statement type for buildRequestBody and pick
      // TraidingApiUrl as the base URL type.
      properties.setProperty("query:table", callName);
      properties.setProperty("callname", callName);
      properties.setProperty("statement", "storedprocedure");
      properties.setProperty("BaseUrlType", "TraidingApiUrl");
      BaseSettings settings = new BaseSettings(params.getConnectionSettings());
      settings.setVariable("X-EBAY-API-CALL-NAME", callName);
      settings.setVariable("X-EBAY-API-COMPATIBILITY-LEVEL", "967");
      // Both devid and runame must be non-empty; whichever is missing raises a 500 error naming
      // it, and DevId is checked first.
      if (!StringUtil.isEmpty(params.getParameter("devid"))) {
         settings.setVariable("X-EBAY-API-DEV-NAME", params.getParameter("devid"));
         settings.setVariable("X-EBAY-API-APP-NAME", params.getParameter("oauthclientid"));
         settings.setVariable("X-EBAY-API-CERT-NAME", params.getParameter("oauthclientsecret"));
         settings.setVariable("X-EBAY-API-SITEID", params.getParameter("siteid"));
         settings.setAccept("application/soap+xml");
         settings.setUrl(properties.getProperty("TraidingApiUrl"));
         ArrayList parameters = new ArrayList();
         if (!StringUtil.isEmpty(params.getParameter("runame"))) {
            parameters.add(new ApiRequest.Parameter("RuName", properties.getProperty("runame")));
            HttpRequestEngine call = new HttpRequestEngine(settings);
            call.setRequestBody(this.buildRequestBody(properties, parameters));
            ContentFetcher fetcher = new ContentFetcher();
            String response = fetcher.fetch(call);
            SoapHandler handler = new SoapHandler(params);
            handler.setContentType(call.getContentType());
            call.reset();
            handler.setListener(this);
            String responsePath = "/" + callName + "Response/";
            // Reset before parsing, so that an earlier failure does not leave onRecord collecting
            // messages from a successful parse.
            this.useOAuth = false;
            // A response containing <Ack>Failure</Ack> is parsed only under its Errors path and
            // the collected text is thrown; otherwise the response element is parsed normally.
            if (response.indexOf("<Ack>Failure</Ack>") == -1) {
               handler.parse(response, responsePath);
            } else {
               this.useOAuth = true;
               // A fresh buffer per failure keeps messages from an earlier failed call out of this
               // error.
               this.errorBuffer = new StringBuilder();
               handler.parse(response, responsePath + "Errors");
               throw DriverMessages.createException("500", "Error : " + this.errorBuffer.toString(), new Object[0]);
            }
         } else {
            throw DriverMessages.createException("500", "Parameter {0} is missing from the connection string.", new Object[]{"RuName"});
         }
      } else {
         throw DriverMessages.createException("500", "Parameter {0} is missing from the connection string.", new Object[]{"DevId"});
      }
   }

   @Override
   public String getName() {
      return "";
   }
}
