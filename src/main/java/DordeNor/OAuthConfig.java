/*
 * Holds OAuth and JWT client settings, together with the logging, proxy and firewall options used
 * with them. The two static factories, fromConfigSource and fromSettings, read each named property
 * and pass it through the matching setter, so null handling follows that setter's rule. Endpoint,
 * credential and JWT string setters turn null into an empty string, the Hashtable setters turn
 * null into a new empty table, and the logging, proxy, firewall and message setters store values
 * as given. Getters return the stored objects themselves, so changing a returned Hashtable or byte
 * array changes this configuration.
 */
package DordeNor;

import java.util.Hashtable;

public class OAuthConfig {

    /**
     * Integer codes kept in signMethod, which starts at SIGN_HMAC_SHA1. setSignMethod(String) maps
     * HMAC-SHA1, RSA-SHA1, PLAINTEXT and HMAC-SHA256 to 0, 1, 2 and 3, while setSignMethod(int)
     * stores any integer without checking it against these.
     */
    public static final int SIGN_HMAC_SHA1 = 0;
    public static final int SIGN_RSA_SHA1 = 1;
    public static final int SIGN_PLAINTEXT = 2;
    public static final int SIGN_HMAC_SHA256 = 3;

    /**
     * Initial value of webServerTimeout. Both factories pass the same 120 as the fallback for the
     * webservertimeout property, so the fallback and the field default agree.
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 120;

    /**
     * Initial value of many string fields, and the value that null becomes in the guarded setters.
     */
    public static final String DEFAULT_EMPTY = "";
    /**
     * Used as a pair by setJwtSignatureAlgorithm: an upper-cased input equal to RSA_SHA256_NAME is
     * stored as JWT_ALG_RS256. As a result, getJwtSignatureAlgorithm never returns RSA-SHA256.
     */
    public static final String JWT_ALG_RS256 = "RS256";
    public static final String RSA_SHA256_NAME = "RSA-SHA256";

    private String accessTokenUrl = DEFAULT_EMPTY;
    private String requestTokenUrl = DEFAULT_EMPTY;
    private String authorizeUrl = DEFAULT_EMPTY;
    private String verifier = DEFAULT_EMPTY;
    /**
     * Unlike the other strings, version starts at "1.0", and setVersion restores "1.0" rather than
     * an empty string when given null.
     */
    private String version = "1.0";
    private String user = DEFAULT_EMPTY;
    private String password = DEFAULT_EMPTY;
    private String scope = DEFAULT_EMPTY;
    private String clientId = DEFAULT_EMPTY;
    private String clientSecret = DEFAULT_EMPTY;
    private String callbackUrl = DEFAULT_EMPTY;
    private String token = DEFAULT_EMPTY;
    private String tokenSecret = DEFAULT_EMPTY;
    /**
     * Set by both factories from oauth_use_jwt, with false passed as the fallback to toBoolean.
     */
    private boolean oauthUseJwt = false;

    /**
     * Starts true, and neither factory touches it, so only setEnabled changes it.
     */
    private boolean isEnabled = true;
    private String jwtIssuer = DEFAULT_EMPTY;
    private String jwtSubject = DEFAULT_EMPTY;
    private String jwtAudience = DEFAULT_EMPTY;
    private String jwtScope = DEFAULT_EMPTY;
    private int jwtCertStoreType = 0;
    private String jwtCertStore = DEFAULT_EMPTY;
    private String jwtCertStorePassword = DEFAULT_EMPTY;
    private String jwtCertSubject = DEFAULT_EMPTY;
    private String jwtSignatureAlgorithm = DEFAULT_EMPTY;
    /**
     * Starts at 3600, and the factories pass the same 3600 as the fallback. setJwtValidityTime
     * stores any int, including zero and negative values.
     */
    private int jwtValidityTime = 3600;
    private int jwtCertFormat = -1;

    private int signMethod = SIGN_HMAC_SHA1;
    private String grantType = DEFAULT_EMPTY;
    private String postData = DEFAULT_EMPTY;

    /**
     * Each Hashtable field starts as its own empty table, and each setter swaps null for a new
     * empty one, so these getters never return null. Of these tables, the factories fill only
     * params.
     */
    private Hashtable params = new Hashtable();
    private Hashtable nestedParams = new Hashtable();
    private Hashtable extraParams = new Hashtable();
    private Hashtable cookies = new Hashtable();
    private Hashtable headers = new Hashtable();
    private Hashtable mappedParams = new Hashtable();
    /**
     * Changed only through setState. The factories copy the state property into params under the
     * key state and leave this field alone.
     */
    private String state = DEFAULT_EMPTY;

    /**
     * Default message texts. Their setters store values as given, null included.
     */
    private String successMessage = "OAuth Authorization Successful!";
    private String failureMessage = "OAuth Authorization Failed!";
    private String otherOptions = DEFAULT_EMPTY;
    private String refreshToken = DEFAULT_EMPTY;

    private String logFile = DEFAULT_EMPTY;
    private String verbosity = DEFAULT_EMPTY;
    /**
     * configSource is set by fromConfigSource only. certBytes and the four tokenCache fields have
     * no initializer and stay null until their setters run, because neither factory sets them.
     */
    private Request3 configSource;
    private byte[] certBytes;
    private String tokenCacheFile;
    private String tokenCacheKey;
    private String tokenCacheDir;
    private String tokenCacheUser;
    private String launchBrowserCmd = DEFAULT_EMPTY;
    private boolean hideRequestFromLogFile = false;
    private String responseMessage = DEFAULT_EMPTY;

    private String authorizationEndpoint = DEFAULT_EMPTY;
    private String apiHost = DEFAULT_EMPTY;

    private int webServerTimeout = DEFAULT_TIMEOUT_SECONDS;
    private String sslCert = DEFAULT_EMPTY;

    private String firewallServer = DEFAULT_EMPTY;
    private String firewallType = DEFAULT_EMPTY;
    private String firewallUser = DEFAULT_EMPTY;
    private String firewallPassword = DEFAULT_EMPTY;
    private String firewallPort = DEFAULT_EMPTY;
    private String proxyAuto = DEFAULT_EMPTY;
    private String proxyAuthScheme = DEFAULT_EMPTY;
    private String proxySslType = DEFAULT_EMPTY;
    private String proxyServer = DEFAULT_EMPTY;
    private String proxyUser = DEFAULT_EMPTY;
    private String proxyPassword = DEFAULT_EMPTY;
    private String proxyPort = DEFAULT_EMPTY;

    private String recordToFile = DEFAULT_EMPTY;
    /**
     * The encoding flags start false and true, and responseType starts as "assertion". Neither
     * factory reads a property for any of the three.
     */
    private boolean useDefaultEncoding = false;
    private boolean useEncoding = true;
    private String responseType = "assertion";

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Stores the message as given, so getResponseMessage can return null afterwards.
     */
    public void setResponseMessage(String message) {
        this.responseMessage = message;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    /**
     * null becomes an empty string, which together with the empty initial value keeps
     * getAccessTokenUrl from returning null. setRequestTokenUrl, setAuthorizeUrl, setCallbackUrl
     * and the credential and JWT string setters use the same guard.
     */
    public void setAccessTokenUrl(String url) {
        if (url == null) {
            url = DEFAULT_EMPTY;
        }
        this.accessTokenUrl = url;
    }

    public String getRequestTokenUrl() {
        return requestTokenUrl;
    }

    public void setRequestTokenUrl(String url) {
        if (url == null) {
            url = DEFAULT_EMPTY;
        }
        this.requestTokenUrl = url;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public void setAuthorizeUrl(String url) {
        if (url == null) {
            url = DEFAULT_EMPTY;
        }
        this.authorizeUrl = url;
    }

    public String getVerifier() {
        return verifier;
    }

    public void setVerifier(String verifier) {
        if (verifier == null) {
            verifier = DEFAULT_EMPTY;
        }
        this.verifier = verifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        if (version == null) {
            version = "1.0";
        }
        this.version = version;
    }

    public void setUser(String user) {
        if (user == null) {
            user = DEFAULT_EMPTY;
        }
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setPassword(String password) {
        if (password == null) {
            password = DEFAULT_EMPTY;
        }
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setScope(String scope) {
        if (scope == null) {
            scope = DEFAULT_EMPTY;
        }
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        if (clientId == null) {
            clientId = DEFAULT_EMPTY;
        }
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String secret) {
        if (secret == null) {
            secret = DEFAULT_EMPTY;
        }
        this.clientSecret = secret;
    }

    public String getLaunchBrowserCmd() {
        return launchBrowserCmd;
    }

    public void setLaunchBrowserCmd(String cmd) {
        if (cmd == null) {
            cmd = DEFAULT_EMPTY;
        }
        this.launchBrowserCmd = cmd;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String url) {
        if (url == null) {
            url = DEFAULT_EMPTY;
        }
        this.callbackUrl = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        if (token == null) {
            token = DEFAULT_EMPTY;
        }
        this.token = token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        if (tokenSecret == null) {
            tokenSecret = DEFAULT_EMPTY;
        }
        this.tokenSecret = tokenSecret;
    }

    public int getSignMethod() {
        return signMethod;
    }

    /**
     * Stores the code as given, and values outside the SIGN_ constants are not rejected.
     */
    public void setSignMethod(int method) {
        signMethod = method;
    }

    /**
     * Names are upper-cased first, so "hmac-sha256" selects SIGN_HMAC_SHA256 (3). Null is mapped
     * to empty, and an empty name leaves signMethod as it was.
     */
    public void setSignMethod(String name) {
        if (name == null) {
            name = DEFAULT_EMPTY;
        }
        // Unknown names leave the current method unchanged
        if (!ConfigUtil.isEmpty(name)) {
            name = name.toUpperCase();
            if (name.equals("HMAC-SHA1")) {
                signMethod = SIGN_HMAC_SHA1;
            } else if (name.equals("HMAC-SHA256")) {
                signMethod = SIGN_HMAC_SHA256;
            } else if (name.equals("RSA-SHA1")) {
                signMethod = SIGN_RSA_SHA1;
            } else if (name.equals("PLAINTEXT")) {
                signMethod = SIGN_PLAINTEXT;
            }
        }
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        if (grantType == null) {
            grantType = DEFAULT_EMPTY;
        }
        this.grantType = grantType;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        if (postData == null) {
            postData = DEFAULT_EMPTY;
        }
        this.postData = postData;
    }

    public String getOtherOptions() {
        return otherOptions;
    }

    public void setOtherOptions(String options) {
        if (options == null) {
            options = DEFAULT_EMPTY;
        }
        this.otherOptions = options;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        if (refreshToken == null) {
            refreshToken = DEFAULT_EMPTY;
        }
        this.refreshToken = refreshToken;
    }

    /**
     * Returns the live table, not a copy. The factories rely on this to add state through this
     * getter after setParams.
     */
    public Hashtable getParams() {
        return params;
    }

    /**
     * A null argument installs a fresh empty table. Otherwise the caller's table itself becomes
     * params, so later changes the caller makes to it show up here.
     */
    public void setParams(Hashtable params) {
        if (params == null) {
            params = new Hashtable();
        }
        this.params = params;
    }

    public void setNestedParams(Hashtable params) {
        if (params == null) {
            params = new Hashtable();
        }
        this.nestedParams = params;
    }

    public Hashtable getNestedParams() {
        return nestedParams;
    }

    public Hashtable getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Hashtable params) {
        if (params == null) {
            params = new Hashtable();
        }
        this.extraParams = params;
    }

    /**
     * Stored without a null guard, so getResponseType returns null after setResponseType(null).
     */
    public void setResponseType(String type) {
        this.responseType = type;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setUseDefaultEncoding(boolean useDefault) {
        this.useDefaultEncoding = useDefault;
    }

    public boolean isUseDefaultEncoding() {
        return useDefaultEncoding;
    }

    public void setUseEncoding(boolean useEncoding) {
        this.useEncoding = useEncoding;
    }

    public boolean isUseEncoding() {
        return useEncoding;
    }

    public Hashtable getMappedParams() {
        return mappedParams;
    }

    public void setMappedParams(Hashtable params) {
        if (params == null) {
            params = new Hashtable();
        }
        this.mappedParams = params;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        if (state == null) {
            state = DEFAULT_EMPTY;
        }
        this.state = state;
    }

    public boolean isOauthUseJwt() {
        return oauthUseJwt;
    }

    public void setOauthUseJwt(boolean useJwt) {
        this.oauthUseJwt = useJwt;
    }

    public String getJwtIssuer() {
        return jwtIssuer;
    }

    public void setJwtIssuer(String issuer) {
        if (issuer == null) {
            issuer = DEFAULT_EMPTY;
        }
        this.jwtIssuer = issuer;
    }

    public String getJwtSubject() {
        return jwtSubject;
    }

    public void setJwtSubject(String subject) {
        if (subject == null) {
            subject = DEFAULT_EMPTY;
        }
        this.jwtSubject = subject;
    }

    public Hashtable getCookies() {
        return cookies;
    }

    public void setCookies(Hashtable cookies) {
        if (cookies == null) {
            cookies = new Hashtable();
        }
        this.cookies = cookies;
    }

    public Hashtable getHeaders() {
        return headers;
    }

    public void setHeaders(Hashtable headers) {
        if (headers == null) {
            headers = new Hashtable();
        }
        this.headers = headers;
    }

    public String getJwtAudience() {
        return jwtAudience;
    }

    public void setJwtAudience(String audience) {
        if (audience == null) {
            audience = DEFAULT_EMPTY;
        }
        this.jwtAudience = audience;
    }

    public String getJwtScope() {
        return jwtScope;
    }

    public void setJwtScope(String jwtScope) {
        if (jwtScope == null) {
            jwtScope = DEFAULT_EMPTY;
        }
        this.jwtScope = jwtScope;
    }

    public String getJwtSignatureAlgorithm() {
        return jwtSignatureAlgorithm;
    }

    /**
     * Null becomes empty, and any value is upper-cased, so "hs256" is stored as "HS256" and
     * "rsa-sha256" reaches the RS256 mapping below.
     */
    public void setJwtSignatureAlgorithm(String algorithm) {
        if (algorithm == null) {
            algorithm = DEFAULT_EMPTY;
        }
        algorithm = algorithm.toUpperCase();
        // RSA-SHA256 is stored under its JWT algorithm name
        if (algorithm.equals(RSA_SHA256_NAME)) {
            jwtSignatureAlgorithm = JWT_ALG_RS256;
        } else {
            jwtSignatureAlgorithm = algorithm;
        }
    }

    public int getJwtValidityTime() {
        return jwtValidityTime;
    }

    public void setJwtValidityTime(int validityTime) {
        jwtValidityTime = validityTime;
    }

    public String getJwtCertStore() {
        return jwtCertStore;
    }

    public void setJwtCertStore(String jwtCertStore) {
        if (jwtCertStore == null) {
            jwtCertStore = DEFAULT_EMPTY;
        }
        this.jwtCertStore = jwtCertStore;
    }

    public int getJwtCertStoreType() {
        return jwtCertStoreType;
    }

    /**
     * Stores any int. setJwtCertStoreTypeName and fromSettings both set the type through this
     * method.
     */
    public void setJwtCertStoreType(int type) {
        jwtCertStoreType = type;
    }

    /**
     * ConfigUtil.certStoreType is asked first. If the name is null, the method returns and the
     * stored type stays unchanged. A result of -1 throws the exception built by ExceptionFactory,
     * which names the rejected value. Any other result is stored through setJwtCertStoreType.
     */
    public void setJwtCertStoreTypeName(String name) throws ConfigException {
        int type = ConfigUtil.certStoreType(name);
        if (name == null) {
            return;
        }
        if (type == -1) {
            throw ExceptionFactory.create("OAuthContextException", "The OAuthJWTCertType value '" + name + "' is invalid.", new Object[0]);
        } else {
            setJwtCertStoreType(type);
        }
    }

    public String getJwtCertStorePassword() {
        return jwtCertStorePassword;
    }

    public void setJwtCertStorePassword(String jwtCertStorePassword) {
        if (jwtCertStorePassword == null) {
            jwtCertStorePassword = DEFAULT_EMPTY;
        }
        this.jwtCertStorePassword = jwtCertStorePassword;
    }

    public String getJwtCertSubject() {
        return jwtCertSubject;
    }

    public void setJwtCertSubject(String jwtCertSubject) {
        if (jwtCertSubject == null) {
            jwtCertSubject = DEFAULT_EMPTY;
        }
        this.jwtCertSubject = jwtCertSubject;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String value) {
        this.successMessage = value;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String value) {
        this.failureMessage = value;
    }

    /**
     * Reads the same field as getOtherOptions.
     */
    public String getOtherOptionsValue() {
        return otherOptions;
    }

    /**
     * Writes the same otherOptions field as setOtherOptions but keeps null, so getOtherOptions can
     * return null after this call. The factories use this variant.
     */
    public void setOtherOptionsValue(String value) {
        this.otherOptions = value;
    }

    public String getRefreshTokenValue() {
        return refreshToken;
    }

    /**
     * Writes the same field as setRefreshToken but without the null guard. The factories use this
     * variant, so whatever getProperty returns is stored unchanged.
     */
    public void setRefreshTokenValue(String value) {
        this.refreshToken = value;
    }

    public int getJwtCertFormat() {
        return jwtCertFormat;
    }

    public void setJwtCertFormat(int format) {
        this.jwtCertFormat = format;
    }

    public String getLogFile() {
        return logFile;
    }

    /**
     * Stored as given, null included. The verbosity, SSL certificate, firewall, proxy and
     * recordToFile setters below work the same way.
     */
    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public String getVerbosity() {
        return verbosity;
    }

    public void setVerbosity(String verbosity) {
        this.verbosity = verbosity;
    }

    /**
     * Autoboxes the primitive field, so the returned Boolean is never null.
     */
    public Boolean isHideRequestFromLogFileFlag() {
        return hideRequestFromLogFile;
    }

    /**
     * The argument is unboxed, so passing null throws NullPointerException. The factories pass the
     * boxed result of toBoolean.
     */
    public void setHideRequestFromLogFile(Boolean value) {
        this.hideRequestFromLogFile = value.booleanValue();
    }

    public int getWebServerTimeout() {
        return webServerTimeout;
    }

    /**
     * Stored without a range check, so zero or negative values are kept as given.
     */
    public void setWebServerTimeout(int timeout) {
        this.webServerTimeout = timeout;
    }

    public String getSslCert() {
        return sslCert;
    }

    public void setSslCert(String value) {
        this.sslCert = value;
    }

    public String getFirewallServer() {
        return firewallServer;
    }

    public void setFirewallServer(String value) {
        this.firewallServer = value;
    }

    public String getFirewallType() {
        return firewallType;
    }

    public void setFirewallType(String value) {
        this.firewallType = value;
    }

    public String getFirewallUser() {
        return firewallUser;
    }

    public void setFirewallUser(String value) {
        this.firewallUser = value;
    }

    public String getFirewallPassword() {
        return firewallPassword;
    }

    public void setFirewallPassword(String value) {
        this.firewallPassword = value;
    }

    public String getFirewallPort() {
        return firewallPort;
    }

    /**
     * Ports are kept as strings, exactly as supplied.
     */
    public void setFirewallPort(String value) {
        this.firewallPort = value;
    }

    public String getProxyAuto() {
        return proxyAuto;
    }

    public void setProxyAuto(String value) {
        this.proxyAuto = value;
    }

    public String getProxyAuthScheme() {
        return proxyAuthScheme;
    }

    public void setProxyAuthScheme(String value) {
        this.proxyAuthScheme = value;
    }

    public String getProxySslType() {
        return proxySslType;
    }

    public void setProxySslType(String value) {
        this.proxySslType = value;
    }

    public String getProxyServer() {
        return proxyServer;
    }

    public void setProxyServer(String value) {
        this.proxyServer = value;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String value) {
        this.proxyUser = value;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String value) {
        this.proxyPassword = value;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String value) {
        this.proxyPort = value;
    }

    public String getRecordToFile() {
        return recordToFile;
    }

    public void setRecordToFile(String value) {
        this.recordToFile = value;
    }

    /**
     * Builds a configuration from a Request3 by reading each property key and passing it to the
     * matching setter. jwt_cert_store_type is resolved by name and can throw ConfigException for a
     * value that certStoreType does not recognise. The source itself is kept for getConfigSource,
     * which fromSettings does not do.
     */
    public static OAuthConfig fromConfigSource(Request3 config) throws ConfigException {
        OAuthConfig oauth = new OAuthConfig();

        // Where getProperty returns null, each setter applies its own rule: an empty string for
        // most keys, "1.0" for version, and an unchanged value for sign_method.
        oauth.setAccessTokenUrl(config.getProperty("access_token_url"));
        oauth.setVerifier(config.getProperty("verifier"));
        oauth.setVersion(config.getProperty("version"));
        oauth.setUser(config.getProperty("user"));
        oauth.setPassword(config.getProperty("password"));
        oauth.setScope(config.getProperty("scope"));
        oauth.setClientId(config.getProperty("client_id"));
        oauth.setClientSecret(config.getProperty("client_secret"));
        oauth.setLaunchBrowserCmd(config.getProperty("launch_browser_cmd"));
        oauth.setCallbackUrl(config.getProperty("callback_url"));
        oauth.setToken(config.getProperty("token"));
        oauth.setTokenSecret(config.getProperty("token_secret"));
        oauth.setSignMethod(config.getProperty("sign_method"));
        oauth.setGrantType(config.getProperty("grant_type"));
        oauth.setPostData(config.getProperty("post_data"));

        // collectParams gathers the properties that match the param:* pattern from getProperties()
        // into a table, which then replaces params.
        oauth.setParams(ConfigUtil.collectParams(config.getProperties(), "param:*"));

        // state is added only after setParams, because adding it earlier would put it into the
        // table that setParams discards. A missing or empty state adds nothing.
        if (!ConfigUtil.isEmpty(config.getProperty("state"))) {
            oauth.getParams().put("state", config.getProperty("state"));
        }

        oauth.setAuthorizeUrl(config.getProperty("authorize_url"));
        oauth.setRequestTokenUrl(config.getProperty("request_token_url"));
        // These Value setters store the property as returned, null included. setOtherOptions and
        // setRefreshToken would instead turn null into an empty string.
        oauth.setOtherOptionsValue(config.getProperty("other_options"));
        oauth.setRefreshTokenValue(config.getProperty("refresh_token"));

        oauth.setLogFile(config.getProperty("logfile"));
        oauth.setVerbosity(config.getProperty("verbosity"));
        // toBoolean gets false as its fallback. Its result is boxed for setHideRequestFromLogFile,
        // which needs a non-null Boolean.
        oauth.setHideRequestFromLogFile(ConfigUtil.toBoolean(config.getProperty("hiderequestfromlogfile"), false));

        oauth.setOauthUseJwt(ConfigUtil.toBoolean(config.getProperty("oauth_use_jwt"), false));
        oauth.setJwtIssuer(config.getProperty("jwt_issuer"));
        oauth.setJwtSubject(config.getProperty("jwt_subject"));
        oauth.setJwtAudience(config.getProperty("jwt_audience"));
        oauth.setJwtScope(config.getProperty("jwt_scope"));
        oauth.setJwtSignatureAlgorithm(config.getProperty("jwt_signature_algorithm"));
        // The store type is resolved by name, so an unrecognised name aborts the whole build with
        // an exception.
        oauth.setJwtCertStoreTypeName(config.getProperty("jwt_cert_store_type"));
        oauth.setJwtCertStore(config.getProperty("jwt_cert_store"));
        oauth.setJwtCertStorePassword(config.getProperty("jwt_cert_store_password"));
        oauth.setJwtCertSubject(config.getProperty("jwt_cert_subject"));
        // The fallbacks 3600 and 120 match the field defaults for jwtValidityTime and
        // webServerTimeout.
        oauth.setJwtValidityTime(ConfigUtil.toInt(config.getProperty("jwt_validity_time"), 3600));

        oauth.setWebServerTimeout(ConfigUtil.toInt(config.getProperty("webservertimeout"), 120));
        // The key here is SSLCert in mixed case, unlike the lower-case keys around it.
        oauth.setSslCert(config.getProperty("SSLCert"));
        oauth.setFirewallServer(config.getProperty("firewall_server"));
        oauth.setFirewallType(config.getProperty("firewall_type"));
        oauth.setFirewallUser(config.getProperty("firewall_user"));
        oauth.setFirewallPassword(config.getProperty("firewall_password"));
        oauth.setFirewallPort(config.getProperty("firewall_port"));
        oauth.setProxyAuto(config.getProperty("proxy_auto"));
        oauth.setProxyAuthScheme(config.getProperty("proxy_authscheme"));
        oauth.setProxySslType(config.getProperty("proxy_ssltype"));
        oauth.setProxyServer(config.getProperty("proxy_server"));
        oauth.setProxyUser(config.getProperty("proxy_user"));
        oauth.setProxyPassword(config.getProperty("proxy_password"));
        oauth.setProxyPort(config.getProperty("proxy_port"));
        oauth.setRecordToFile(config.getProperty("recordtofile"));
        // Only this factory records its source, so configurations built by fromSettings return
        // null from getConfigSource.
        oauth.setConfigSource(config);

        return oauth;
    }

    /**
     * Reads the same keys through the same setters as fromConfigSource, but from a ConfigSource.
     * It differs in two ways: jwt_cert_store_type is parsed as an integer with 0 as the fallback
     * instead of being resolved by name, and the source is not stored.
     */
    public static OAuthConfig fromSettings(ConfigSource config) throws ConfigException {
        OAuthConfig oauth = new OAuthConfig();

        oauth.setAccessTokenUrl(config.getProperty("access_token_url"));
        oauth.setVerifier(config.getProperty("verifier"));
        oauth.setVersion(config.getProperty("version"));
        oauth.setUser(config.getProperty("user"));
        oauth.setPassword(config.getProperty("password"));
        oauth.setScope(config.getProperty("scope"));
        oauth.setClientId(config.getProperty("client_id"));
        oauth.setClientSecret(config.getProperty("client_secret"));
        oauth.setLaunchBrowserCmd(config.getProperty("launch_browser_cmd"));
        oauth.setCallbackUrl(config.getProperty("callback_url"));
        oauth.setToken(config.getProperty("token"));
        oauth.setTokenSecret(config.getProperty("token_secret"));
        oauth.setSignMethod(config.getProperty("sign_method"));
        oauth.setGrantType(config.getProperty("grant_type"));
        oauth.setPostData(config.getProperty("post_data"));

        // collectParams receives the ConfigSource itself rather than a property collection.
        oauth.setParams(ConfigUtil.collectParams(config, "param:*"));

        if (!ConfigUtil.isEmpty(config.getProperty("state"))) {
            oauth.getParams().put("state", config.getProperty("state"));
        }

        oauth.setAuthorizeUrl(config.getProperty("authorize_url"));
        oauth.setRequestTokenUrl(config.getProperty("request_token_url"));
        oauth.setOtherOptionsValue(config.getProperty("other_options"));
        oauth.setRefreshTokenValue(config.getProperty("refresh_token"));

        oauth.setLogFile(config.getProperty("logfile"));
        oauth.setVerbosity(config.getProperty("verbosity"));
        oauth.setHideRequestFromLogFile(ConfigUtil.toBoolean(config.getProperty("hiderequestfromlogfile"), false));

        oauth.setOauthUseJwt(ConfigUtil.toBoolean(config.getProperty("oauth_use_jwt"), false));
        oauth.setJwtIssuer(config.getProperty("jwt_issuer"));
        oauth.setJwtSubject(config.getProperty("jwt_subject"));
        oauth.setJwtAudience(config.getProperty("jwt_audience"));
        oauth.setJwtScope(config.getProperty("jwt_scope"));
        oauth.setJwtSignatureAlgorithm(config.getProperty("jwt_signature_algorithm"));
        // A numeric string is stored directly, with no check against the names that
        // setJwtCertStoreTypeName accepts.
        oauth.setJwtCertStoreType(ConfigUtil.toInt(config.getProperty("jwt_cert_store_type"), 0));
        oauth.setJwtCertStore(config.getProperty("jwt_cert_store"));
        oauth.setJwtCertStorePassword(config.getProperty("jwt_cert_store_password"));
        oauth.setJwtCertSubject(config.getProperty("jwt_cert_subject"));
        oauth.setJwtValidityTime(ConfigUtil.toInt(config.getProperty("jwt_validity_time"), 3600));

        oauth.setWebServerTimeout(ConfigUtil.toInt(config.getProperty("webservertimeout"), 120));
        oauth.setSslCert(config.getProperty("SSLCert"));
        oauth.setFirewallServer(config.getProperty("firewall_server"));
        oauth.setFirewallType(config.getProperty("firewall_type"));
        oauth.setFirewallUser(config.getProperty("firewall_user"));
        oauth.setFirewallPassword(config.getProperty("firewall_password"));
        oauth.setFirewallPort(config.getProperty("firewall_port"));
        oauth.setProxyAuto(config.getProperty("proxy_auto"));
        oauth.setProxyAuthScheme(config.getProperty("proxy_authscheme"));
        oauth.setProxySslType(config.getProperty("proxy_ssltype"));
        oauth.setProxyServer(config.getProperty("proxy_server"));
        oauth.setProxyUser(config.getProperty("proxy_user"));
        oauth.setProxyPassword(config.getProperty("proxy_password"));
        oauth.setProxyPort(config.getProperty("proxy_port"));
        oauth.setRecordToFile(config.getProperty("recordtofile"));

        return oauth;
    }

    /**
     * Returns the stored array itself, so a caller's edits change what this configuration holds.
     * It is null until setSigningKeyBytes is called.
     */
    public byte[] getSigningKeyBytes() {
        return certBytes;
    }

    /**
     * Keeps the caller's array reference rather than copying it.
     */
    public void setSigningKeyBytes(byte[] value) {
        this.certBytes = value;
    }

    public String getTokenCacheFile() {
        return tokenCacheFile;
    }

    /**
     * The token cache settings are stored as given, null included, and all of them start null.
     */
    public void setTokenCacheFile(String value) {
        this.tokenCacheFile = value;
    }

    public String getTokenCacheKey() {
        return tokenCacheKey;
    }

    public void setTokenCacheKey(String value) {
        this.tokenCacheKey = value;
    }

    public String getTokenCacheDir() {
        return tokenCacheDir;
    }

    public void setTokenCacheDir(String value) {
        this.tokenCacheDir = value;
    }

    public String getTokenCacheUser() {
        return tokenCacheUser;
    }

    public void setTokenCacheUser(String value) {
        this.tokenCacheUser = value;
    }

    /**
     * Null unless this configuration came from fromConfigSource or setConfigSource was called.
     */
    public Request3 getConfigSource() {
        return configSource;
    }

    public void setConfigSource(Request3 config) {
        this.configSource = config;
    }

    public void setEnabled(boolean value) {
        this.isEnabled = value;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
