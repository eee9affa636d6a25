/*
 * Collects HTTP request, connection, authentication, proxy, firewall, retry and test settings from
 * a keyed Cookie into one mutable object with getters and setters. configure reads the keys in a
 * fixed order: keep-alive, the URL (only when none is set yet), pool key and user agent, then
 * headers and cookies, SSL and request basics, authentication, logging, request options with retry
 * rules and the test spec, timeout, proxy, firewall and finally the internal config strings. Some
 * later steps read state set by earlier ones; applyLogging, for example, checks the authScheme
 * that applyAuthSettings stored. configure rethrows any exception from these steps as an
 * EngineRuntimeException.
 */
package DordeNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds the HTTP connection and request settings read from a configuration source.
 */
public class BaseSettings {

    /**
     * Text entries appended by applyInternalConfig in the order its keys are checked.
     * setInternalConfigs swaps in a different list object rather than copying entries.
     */
    private List<String> internalConfigs = new ArrayList<String>();
    /**
     * Replaced as a whole by setSensitiveHeaders; applyLogging may then append "Authorization" to
     * it.
     */
    private ArrayList<String> sensitiveHeaders = new ArrayList<>();
    /**
     * Set from the attachfile key through setInputFile. setInputStream ignores null, so an
     * existing stream is never cleared that way.
     */
    private InputStream       inputStream = null;
    /**
     * Header name to value pairs filled by applyHeaders through setVariable. The table is raw, but
     * getVariable casts each value back to String.
     */
    private Hashtable         variables = new Hashtable();
    /**
     * Cookie name to value; adding a name that is already present replaces its earlier value.
     */
    private Hashtable<String,String> cookies = new Hashtable<String,String>();
    private String            accept = null;
    private String            authentication = null;
    private String            authScheme = null;
    /**
     * Kept unless the charset key is non-empty.
     */
    private String            charset = "utf-8";
    private String            contentEncoding = null;
    private String            connectionPoolKey = null;
    private String            connectionId = null;
    /**
     * Kept unless the contenttype key is non-empty.
     */
    private String            contentType = "application/x-www-form-urlencoded";
    /**
     * Stays null until setHttpVersion runs. configure always calls it, so after configure it holds
     * "1.0", "1.1" or "2.0".
     */
    private String            httpVersion = null;
    private String            ifModifiedSince = null;
    private String            kerberosSpn = null;
    private String            kerberosRealm = null;
    private String            kerberosKdc = null;
    private String            kerberosServiceRealm = null;
    private String            kerberosServiceKdc = null;
    private String            kerberosToken = null;
    private String            kerberosTicketCache = null;
    private String            kerberosKeytabFile = null;
    /**
     * applyAuthSettings passes this same comma-separated list as the fallback for the
     * kerberosEncryptionTypes key.
     */
    private String            kerberosEncryptionTypes = "aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96,rc4-hmac,des-cbc-md5";
    private boolean           kerberosUseTcp = false;
    private String            localHost = null;
    private String            localFile = null;
    private String            password = null;
    private String            referer = null;
    private String            sslCert = null;
    private String            sslClientCert = null;
    private String            sslClientCertPassword = null;
    private String            sslClientCertSubject = null;
    private String            sslClientCertType = null;
    protected String          url = null;
    private String            user = null;
    private String            userAgent = null;
    private boolean           followRedirects = true;
    private boolean           useHttpKeepAlive = true;
    /**
     * configure passes this current value as the fallback when it reads the timeout key.
     */
    private int               timeout = 60;
    /**
     * 100 * 1024 = 102400. This is also the fallback used by the String overload of
     * setTransferDataLimit.
     */
    private int               transferDataLimit = 100 * 1024;
    /**
     * 256 * 1024 = 262144, passed as the fallback for the HttpInBufferSize key.
     */
    private int               httpInBufferSize = 256 * 1024;
    private boolean           useCache = false;
    private boolean           allowSelfSigned = false;
    private boolean           allowAnyHost = false;
    private boolean           encodingSensitivePostData = false;
    private String		      logFile = null;
    /**
     * Stays -1 unless the verbosity key is non-empty, because applyLogging only calls setVerbosity
     * in that case.
     */
    private int		          verbosity = -1;
    private String            testFile = null;
    private boolean           testFileIsByteData = false;
    /**
     * Built by createResponseCheck only when the __genhttptestfile key is non-empty; otherwise it
     * stays null.
     */
    private ResponseCheck     testSpec = null;
    private String            errorMessageEncoding = null;
    private Vector<String>    errorCodePaths = new Vector<String>();
    private Vector<String>    errorMessagePaths = new Vector<String>();
    /**
     * One HttpStatusException per errorretrypath entry, appended by applyRetryRules.
     */
    private Vector<HttpStatusException> retryRules = new Vector<HttpStatusException>();
    /**
     * Empty until the platformerrors key is non-empty.
     */
    private String[]          platformErrors = new String[0];
    private boolean           retryOnCommonError = true;
    private int[]             retryStatusCodes = new int[0];
    private String            proxyServer = null;
    /**
     * applyProxySettings assigns the proxy_auto value to this field without any check, so this
     * initial "false" holds only until configure runs.
     */
    private String            proxyAuto = "false";
    /**
     * Stays -1 only until applyProxySettings runs, which passes 0 as the fallback for proxy_port.
     */
    private int		          proxyPort = -1;
    private String            proxyUser = null;
    private String            proxyPassword = null;
    private String            proxyAuthScheme = null;
    private String            proxyAuthToken = null;
    /**
     * Kept as "auto" unless getValue returns a non-null proxy_ssltype.
     */
    private String            proxySslType = "auto";
    private String            proxyExceptions = null;
    private String            firewallPassword = null;
    private int               firewallPort = 0;
    private String            firewallServer = null;
    private String            firewallType = null;
    private String            firewallUser = null;

    /**
     * Configures the object at construction time, so a failing key surfaces here as the
     * EngineRuntimeException that configure throws.
     */
    public BaseSettings(Cookie cookie) throws ServiceException {
        configure(cookie);
    }

    /**
     * Leaves every field at its initial value. A caller can call setUrl before configure, so that
     * readUrl is skipped.
     */
    public BaseSettings() {
    }

    /**
     * The collections (variables, cookies, error paths, retry rules, internal configs) are
     * appended to and never cleared. Calling configure twice on one instance therefore accumulates
     * their entries.
     */
    public void configure(Cookie cookie) throws ServiceException {

        // set the configuration, is allowed to throw exceptions
        try {
            // Read first, with true as the fallback.
            this.useHttpKeepAlive = CommonUtil.toBoolean(cookie.getValue("usehttpkeepalive"), true);

            // The url key is read only when no URL is set yet, so a URL given through setUrl
            // before configure takes precedence over the key.
            if ((this.url) == null) {
                String url = this.readUrl(cookie);
                // A null result leaves url null. readUrl has already rejected an empty string,
                // because it does not start with a scheme.
                if (url != null && url.length() > 0) {
                    this.setUrl(url);
                }
            }

            this.connectionPoolKey = cookie.getValue("connectionpoolkey");

            this.setUserAgent(cookie.getValue("useragent"));

            // applyAuthSettings must come before applyLogging, because applyLogging appends
            // Authorization to the sensitive headers only when authScheme is already "basic".
            this.applyHeaders(cookie);
            this.applySslSettings(cookie);
            this.applyAuthSettings(cookie);
            this.applyLogging(cookie);
            this.applyRequestOptions(cookie);

            // Read after the request options, with the current value (60 unless changed earlier)
            // as the fallback.
            this.setTimeout(CommonUtil.toInt(cookie.getValue("timeout"), this.timeout));

            this.applyProxySettings(cookie);
            this.applyFirewallSettings(cookie);
            this.applyInternalConfig(cookie);

        } catch (Exception ex) {
            // ServiceException and every other failure, including the HttpException from readUrl
            // and the unknown-version error from setHttpVersion, are all wrapped into one
            // EngineRuntimeException built from the error message.
            throw new EngineRuntimeException(CommonUtil.getErrorMessage(ex));
        }
    }
    /**
     * Pairs the list entries by index and uses the shorter list's length. With 3 header names and
     * 2 header values, only the first 2 pairs are stored and the third name is dropped.
     */
    private void applyHeaders(Cookie cookie) throws ServiceException {
        if (cookie.getCount("header:name") > 0) {
            int iHeaderNameCount  = cookie.getCount("header:name");
            int iHeaderValueCount = cookie.getCount("header:value");
            int iCount = iHeaderNameCount < iHeaderValueCount ? iHeaderNameCount 
                                                              : iHeaderValueCount;
            for (int i = 0; i < iCount; i++) {
                // A repeated header name overwrites the earlier value, since the values go into a
                // Hashtable.
                this.setVariable(cookie.getValueAt("header:name", i), 
                                 cookie.getValueAt("header:value", i));
            }
        }

        // Cookies are paired the same way. This needs no outer count check, because the loop runs
        // zero times when either list is empty.
        int iCookieNameCount = cookie.getCount("cookiename");
        int iCookieValueCount = cookie.getCount("cookievalue");        
        int iCount = iCookieNameCount < iCookieValueCount ? iCookieNameCount 
                                                          : iCookieValueCount;
        for (int i = 0; i < iCount; i++) {
            this.addCookie(cookie.getValueAt("cookiename", i), 
                           cookie.getValueAt("cookievalue", i));
        }
    }
    
    /**
     * Besides the SSL values, this also applies general request settings: content type, HTTP
     * version, transfer limit, If-Modified-Since, redirects, Accept, Referer, local file, content
     * encoding and buffer size.
     */
    private void applySslSettings(Cookie cookie) throws ServiceException {
        this.setSslCert(cookie.getValue("sslcert"));
        this.setLocalHost(cookie.getValue("localhost"));
        this.setSslClientCert(cookie.getValue("SSLClientCert"));
        this.setSslClientCertPassword(cookie.getValue("SSLClientCertPassword"));
        // An empty subject is stored as "*" instead.
        this.setSslClientCertSubject(CommonUtil.isEmpty(cookie.getValue("SSLClientCertSubject")) ? "*" : cookie.getValue("SSLClientCertSubject"));
        this.setSslClientCertType(cookie.getValue("SSLClientCertType"));


        if (!CommonUtil.isEmpty(cookie.getValue("contenttype"))) {
            this.setContentType(cookie.getValue("contenttype"));
        }

        // Throws for any value other than "1", "1.0", "1.1" or "2.0", and stores "1.1" when the
        // value is empty. The exception aborts configure.
        this.setHttpVersion(cookie.getValue("httpverions"));
        // Uses the String overload, which passes the current limit as the fallback.
        this.setTransferDataLimit(cookie.getValue("TransferDataLimit"));
        this.setIfModifiedSince(cookie.getValue("ifmodifiedsince"));
        // Passes the current value (true by default) as the fallback.
        this.setFollowRedirects(CommonUtil.toBoolean(cookie.getValue("followredirects"), this.followRedirects));
        this.setAccept(cookie.getValue("accept"));
        this.setReferer(cookie.getValue("referer"));
        this.setLocalFile(cookie.getValue("localfile"));
        this.setContentEncoding(cookie.getValue("contentencoding"));
        this.setHttpInBufferSize(CommonUtil.toInt(cookie.getValue("HttpInBufferSize"), this.httpInBufferSize));
    }

    /**
     * Every setter here runs unconditionally, so each field takes whatever getValue returns for
     * its key and replaces any value set before configure.
     */
    private void applyAuthSettings(Cookie cookie) throws ServiceException {
        this.setUser(cookie.getValue("user"));
        this.setPassword(cookie.getValue("password"));
        this.setAuthScheme(cookie.getValue("authscheme"));
        this.setAuthentication(cookie.getValue("authentication"));
        this.setKerberosSpn(cookie.getValue("kerberosspn"));
        this.setKerberosRealm(cookie.getValue("kerberosrealm"));
        this.setKerberosKdc(cookie.getValue("kerberoskdc"));
        this.setKerberosServiceRealm(cookie.getValue("kerberosservicerealm"));
        this.setKerberosServiceKdc(cookie.getValue("kerberosservicekdc"));
        this.setKerberosToken(cookie.getValue("kerberostoken"));
        this.setKerberosTicketCache(cookie.getValue("kerberosTicketCache"));
        this.setKerberosKeytabFile(cookie.getValue("kerberosKeytabFile"));
        // Passes the same encryption type list as the field's initial value as the default.
        this.setKerberosEncryptionTypes(CommonUtil.valueOrDefault(cookie.getValue("kerberosEncryptionTypes"), "aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96,rc4-hmac,des-cbc-md5"));
        this.setKerberosUseTcp(CommonUtil.parseBoolean(cookie.getValue("kerberosUseTCP"), false));

    }

    /**
     * Everything in this method depends on a non-empty verbosity key. Without one, the log file,
     * the two allow flags, the connection id and the sensitive headers all keep their current
     * values.
     */
    private void applyLogging(Cookie cookie) throws ServiceException {
        if (!CommonUtil.isEmpty(cookie.getValue("verbosity"))) {
            this.setLogFile(cookie.getValue("logfile"));
            this.setVerbosity(cookie.getValue("verbosity"));
            this.setAllowSelfSigned(CommonUtil.toBoolean(cookie.getValue("hidingrequest"), false));
            this.setAllowAnyHost(CommonUtil.toBoolean(cookie.getValue("hidingreponse"), false));
            this.setConnectionId(cookie.getValue("connectionid"));
            // add support for sensitive data
            String sensitiveHeaders = cookie.getValue("sensitiveurlparams");

            // The Authorization header is added only when a sensitive list is given and authScheme
            // equals "basic", compared ignoring case. With authscheme "Basic" and
            // sensitiveurlparams "token", the list ends up as token plus Authorization.
            if (!CommonUtil.isEmpty(sensitiveHeaders)) {
                this.setSensitiveHeaders(sensitiveHeaders);

                if (this.authScheme != null && CommonUtil.equalsIgnoreCase(this.authScheme, "basic")) {
                    this.sensitiveHeaders.add("Authorization");
                }
            }
        }
    }
    private void applyRequestOptions(Cookie cookie) throws ServiceException {
        if (!CommonUtil.isEmpty(cookie.getValue("attachfile"))) {
            // Opens the file immediately. An open failure becomes an EngineRuntimeException and
            // stops configure.
            this.setInputFile(cookie.getValue("attachfile"));
        }
        
        // charset
        if (!CommonUtil.isEmpty(cookie.getValue("charset"))) {
            this.setCharset(cookie.getValue("charset"));
        }

        if (!CommonUtil.isEmpty(cookie.getValue("retryoncommonerror"))) {
            this.setRetryOnCommonError(CommonUtil.toBoolean(cookie.getValue("retryoncommonerror"), true));
        }

        if (!CommonUtil.isEmpty(cookie.getValue("platformerrors"))) {
            // The split pieces are copied one by one into a new array of the same length, which
            // replaces the previous platformErrors array.
            String[] pErrors = CommonUtil.splitList(cookie.getValue("platformerrors"), true);
            this.platformErrors = new String[pErrors.length];

            for (int e = 0; e < this.platformErrors.length; e++) {
                this.platformErrors[e] = pErrors[e];
            }
        }

        // Retry rules are read in the middle of the request options. Their lists are appended to,
        // not replaced.
        this.applyRetryRules(cookie);
        if (!CommonUtil.isEmpty(cookie.getValue("encodingsensitivepostdata"))) {
            this.encodingSensitivePostData = CommonUtil.toBoolean(cookie.getValue("encodingsensitivepostdata"), false);
        }
        // testfile
        this.testFile = cookie.getValue("__httptestfile");

        // testfileisbytedata
        this.testFileIsByteData = CommonUtil.toBoolean(cookie.getValue("__httpTestFileIsByteData"), this.testFileIsByteData);

        // testSpec
        String tSpec = cookie.getValue("__genhttptestfile");
        String tSpecParams = cookie.getValue("__genhttptestfileparams");

        // The spec is built only from a non-empty file name. The params value may be empty, and
        // createResponseCheck handles that case separately.
        if (!CommonUtil.isEmpty(tSpec)) {
            this.testSpec = BaseSettings.createResponseCheck(tSpec, tSpecParams);
        }
    }

    /**
     * Builds a ResponseCheck from a report file path and a comma-separated list of option names.
     * It sets the line separator, the starting line, the file name and the requested check flags.
     */
    private static ResponseCheck createResponseCheck(String tReportFile, 
                                                     String tReportParams) 
          throws ServiceException {
        String tReport = null;
        ResponseCheck retCheck = new ResponseCheck();
        // A missing file leaves tReport null. Each later use of tReport is guarded by bFileExists
        // or by the isEmpty check.
        boolean bFileExists = new File(tReportFile).exists();

        if (bFileExists) {
            // Read as UTF-8, whatever the configured charset is.
            tReport = CommonUtil.readFile(tReportFile, "utf-8");
        }

        retCheck.lineSeparator = "\r\n"; //set the default

        // The separator switches to "\n" only when the file has a bare LF and no CRLF. Text with
        // any CRLF keeps "\r\n"; for example "a\nb\n" gives "\n" and "a\r\nb\n" keeps "\r\n". The
        // bFileExists test comes first, so indexOf never runs on a null report.
        if (bFileExists && tReport.indexOf("\r\n") <= -1 && 
            tReport.indexOf("\n") > -1) {
            retCheck.lineSeparator = "\n";
        }

        if (!CommonUtil.isEmpty(tReport)) {
            // If splitting the report yields 4 pieces, startLine becomes 4 + 3 = 7.
            retCheck.startLine = CommonUtil.split(tReport, retCheck.lineSeparator).length + 3;// report line count plus three
        } else {
            retCheck.startLine = 1;
        }

        retCheck.fileName = tReportFile;
      
        // without params only the request and response lines are checked
        if (CommonUtil.isEmpty(tReportParams)) {
            // The method returns here, so no other flag is touched.
            retCheck.checkRequestLines = true;
            retCheck.checkResponseLines = true;
            return retCheck;
        }
        
        // Each name is compared ignoring case and names that match nothing are skipped. Once
        // params are given, request and response lines are checked only if they are listed.
        String[] params = CommonUtil.split(tReportParams, ",");

        for (int z = 0; z < params.length; z++) {
            if (CommonUtil.equalsIgnoreCase(params[z], "statuscode")) {
                retCheck.checkStatusCode = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "requestheaders")) {
                retCheck.checkRequestHeaders = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "responseheaders")) {
                retCheck.checkResponseHeaders = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "requestlines")) {
                retCheck.checkRequestLines = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "responselines")) {
                retCheck.checkResponseLines = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "validateurl")) {
                retCheck.validateUrl = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "validatehttpmethod")) {
                retCheck.validateHttpMethod = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "ignoreorder")) {
                retCheck.ignoreOrder = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "caseinsensitive")) {
                retCheck.caseInsensitive = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "encoderequest")) {
                retCheck.encodeRequest = true;
            } else if (CommonUtil.equalsIgnoreCase(params[z], "encoderesponse")) {
                retCheck.encodeResponse = true;
            }
        }

        return retCheck;
    }

    /**
     * Most fields are overwritten directly from their keys. Only proxy_ssltype is guarded, and the
     * port falls back to 0.
     */
    private void applyProxySettings(Cookie cookie) throws ServiceException {
        this.proxyServer = cookie.getValue("proxy_server");
        this.proxyAuto = cookie.getValue("proxy_auto");
        this.proxyPort = CommonUtil.toInt(cookie.getValue("proxy_port"), 0);
        this.proxyUser = cookie.getValue("proxy_user");
        this.proxyPassword = cookie.getValue("proxy_password");
        if (cookie.getValue("proxy_ssltype") != null) {
            // Read a second time to assign the value that the null check just tested.
            this.proxySslType = cookie.getValue("proxy_ssltype");
        }
        this.proxyAuthToken = cookie.getValue("proxy_authtoken");
        this.proxyAuthScheme = cookie.getValue("proxy_authscheme");
        this.proxyExceptions = cookie.getValue("proxy_exceptions");
    }

    private void applyFirewallSettings(Cookie cookie) throws ServiceException {
        this.firewallServer = cookie.getValue("firewall_server");
        this.firewallPort = CommonUtil.toInt(cookie.getValue("firewall_port"), 0);
        this.firewallUser = cookie.getValue("firewall_user");
        this.firewallPassword = cookie.getValue("firewall_password");
        // An absent firewall_type is stored as an empty string rather than null.
        this.firewallType = CommonUtil.valueOrDefault(cookie.getValue("firewall_type"),"");
    }

    /**
     * Appends entries in a fixed order: the raw internalconfig entries, RecordToFile, a single
     * security API flag, UsePlatformHTTPClient, SSLEnabledProtocols, PreAuthenticate,
     * PostDataAfterNegotiate and finally AlwaysFireStartTransfer, which is added on every call.
     */
    private void applyInternalConfig(Cookie cookie) throws ServiceException {
        if (cookie.getCount("internalconfig") > 0) {
            int ic_count = cookie.getCount("internalconfig");

            for (int y = 0; y < ic_count; y++) {
                this.addInternalConfig(cookie.getValueAt("internalconfig", y));
            }
        }

        String recordToFileParam = cookie.getValue("recordtofile");

        if (!CommonUtil.isEmpty(recordToFileParam)) {
            // The value is wrapped in double quotes; recordtofile log.txt gives
            // RecordToFile="log.txt".
            this.addInternalConfig("RecordToFile=" + "\"" + recordToFileParam + 
                                   "\"");
        }

        // Because of the else-if, at most one security API entry is added, and the internal API
        // wins when both keys are true.
        if (CommonUtil.toBoolean(cookie.getValue("UseInternalSecurityAPI"), false)) {
            this.addInternalConfig("UseInternalSecurityAPI=true");
        } else if (CommonUtil.toBoolean(cookie.getValue("UseManagedSecurityAPI"), false)) {
            this.addInternalConfig("UseManagedSecurityAPI=true");
        }

        if (CommonUtil.toBoolean(cookie.getValue("UsePlatformHTTP"), false)) {
            // The key UsePlatformHTTP produces an entry named UsePlatformHTTPClient.
            this.addInternalConfig("UsePlatformHTTPClient=true");
        }

        if (!CommonUtil.isEmpty(cookie.getValue("SSLEnabledProtocols"))) {
            this.addInternalConfig("SSLEnabledProtocols=" + cookie.getValue("SSLEnabledProtocols"));
        }

        if (CommonUtil.toBoolean(cookie.getValue("PreAuthenticate"), false)) {
            this.addInternalConfig("PreAuthenticate=true");
        }

        if (!CommonUtil.isEmpty(cookie.getValue("PostDataAfterNegotiate"))) {
            // The entry holds the parsed boolean as text, for example
            // PostDataAfterNegotiate=false, with true as the fallback.
            this.addInternalConfig("PostDataAfterNegotiate=" + CommonUtil.toBoolean(cookie.getValue("PostDataAfterNegotiate"), true));
 
        }

        // Added on every call even without the key, with true as the fallback, so the list always
        // ends with this entry.
        this.addInternalConfig("AlwaysFireStartTransfer=" + 
                               CommonUtil.toBoolean(cookie.getValue("AlwaysFireStartTransfer"), true));

    }

    // ************************** OBJECT PROPERTIES **************************
    public String getAccept() {
        return accept;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * The opened stream is stored through setInputStream. Any failure is replaced by a fixed
     * message and the original exception is not attached.
     */
    public void setInputFile(String inputFile) throws ServiceException {
        try {
        this.setInputStream(new FileInputStream(inputFile));
        } catch (Exception ex) {
            throw new EngineRuntimeException("Unable to open the file.");
        }
    }
    
    /**
     * A null argument is ignored, so the previous stream stays in place.
     */
    public void setInputStream(InputStream inputStream) throws ServiceException {
        if (inputStream != null) {
            this.inputStream = inputStream;
        }
    }
    public String getAuthScheme() {
        return authScheme;
    }

    public void setAuthScheme(String authScheme) {
        this.authScheme = authScheme;
    }

    public String getAuthentication() {
        return authentication;
    }
    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }
    public String getCharset() {
        return charset;
    }
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Returns the live table, so callers that change it change these settings.
     */
    public Hashtable<String,String> getCookies() {
        return cookies;
    }

    /**
     * Hashtable.put throws NullPointerException for a null name or value, so a cookie pair with a
     * missing entry fails here.
     */
    public void addCookie(String name, String value) {
        this.cookies.put(name, value);
    }

    public List<String> getInternalConfigs() {
        return internalConfigs;
    }

    public void addInternalConfig(String config) {
        this.internalConfigs.add(config);
    }

    /**
     * Later addInternalConfig calls append to the list passed in here, since no copy is made.
     */
    public void setInternalConfigs(List<String> internalConfigs) {
        this.internalConfigs = internalConfigs;
    }
    public String getConnectionId() {
        return connectionId;
    }
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getConnectionPoolKey() {
        return connectionPoolKey;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }
    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }
    public String getContentType() {
        return contentType;
    }
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isUseCache() {
        return useCache;
    }
    public void setUseCache(boolean useCache){
        this.useCache =  useCache;
    }

    /**
     * Public and appends to the path and rule vectors, so each call adds more entries. Only
     * retryStatusCodes is replaced as a whole.
     */
    public void applyRetryRules(Cookie cookie) throws ServiceException {
        if (!CommonUtil.isEmpty(cookie.getValue("retrystatuscodes"))) {
            // The array is sized to the number of split pieces, and each piece goes through
            // CommonUtil.parseInt.
            String[] rCodes = CommonUtil.splitList(cookie.getValue("retrystatuscodes"), true);
            this.retryStatusCodes = new int[rCodes.length];
            for (int i = 0; i < rCodes.length; i++) {
                this.retryStatusCodes[i] = CommonUtil.parseInt(rCodes[i]);
            }
        }

        if (!CommonUtil.isEmpty(cookie.getValue("errormessageencoding"))) {
            this.setErrorMessageEncoding(cookie.getValue("errormessageencoding"));
        }

        // Error code paths keep the order in which they appear under the key.
        int codeCount = cookie.getCount("errorcodepath");
        if (codeCount > 0) {
            for (int ecount = 0; ecount < codeCount; ecount++) {
                this.errorCodePaths.add(cookie.getValueAt("errorcodepath", ecount));
            }
        }

        int msgCount = cookie.getCount("errormessagepath");
        if (msgCount > 0) {
            for (int ccount = 0; ccount < msgCount; ccount++) {
                this.errorMessagePaths.add(cookie.getValueAt("errormessagepath", ccount));
            }
        }

        // Builds one rule per errorretrypath entry. The value comes from errorretryvalue at the
        // same index, and a single match mode applies to all rules.
        int retryCount = cookie.getCount("errorretrypath");
        if (retryCount > 0) {
            String mType = "EQUALS";
            // CONTAINS is chosen only when retrymatch equals it ignoring case. Any other value, or
            // no value, gives EQUALS.
            if (!CommonUtil.isEmpty(cookie.getValue("retrymatch")) && CommonUtil.equalsIgnoreCase(cookie.getValue("retrymatch"), "CONTAINS")) {
                mType = "CONTAINS";
            }
            
            for (int ccount = 0; ccount < retryCount; ccount++) {
                HttpStatusException e = new HttpStatusException("");
                e.setPath(cookie.getValueAt("errorretrypath", ccount));
                e.setValue(cookie.getValueAt("errorretryvalue", ccount));

                // Max retries and wait time are set only when their lists reach this index. With 3
                // paths and 1 max-retries entry, only the first rule gets a max; the other two
                // keep the HttpStatusException values.
                if (cookie.getCount("errormaxreqretries") > ccount) {
                    // Passes -1 as the fallback for this entry.
                    e.setMaxRetries(CommonUtil.toInt(cookie.getValueAt("errormaxreqretries", ccount), -1));
                }

                if (cookie.getCount("errorretrywaittime") > ccount) {
                    // Uses the same index pairing and -1 fallback as the max-retries entry.
                    e.setWaitTime(CommonUtil.toInt(cookie.getValueAt("errorretrywaittime", ccount), -1));
                }

                e.setMatchMode(mType);
                this.retryRules.add(e);
            }
        }
    }

    public void addErrorCodePath(String codePath) {
        this.errorCodePaths.add(codePath);
    }

    public void addErrorMessagePath(String errorMessagePath) {
        this.errorMessagePaths.add(errorMessagePath);
    }
    public Vector<String> getErrorCodePaths() {
        return errorCodePaths;
    }
    public String getErrorMessageEncoding() {
        return errorMessageEncoding;
    }
    public void setErrorMessageEncoding(String errorMessageEncoding) {
        this.errorMessageEncoding = errorMessageEncoding;
    }
    public Vector<String> getErrorMessagePaths() {
        return errorMessagePaths;
    }
    public String getFirewallPassword() {
        return firewallPassword;
    }

    public void setFirewallPassword(String firewallPassword) throws ServiceException {
        this.firewallPassword = firewallPassword;
    }

    public int getFirewallPort() {
        return firewallPort;
    }

    public void setFirewallPort(int firewallPort) throws ServiceException {
        this.firewallPort = firewallPort;
    }

    public String getFirewallServer() {
        return firewallServer;
    }

    public void setFirewallServer(String firewallServer) throws ServiceException {
        this.firewallServer = firewallServer;
    }

    public String getFirewallType() {
        return firewallType;
    }

    public void setFirewallType(String firewallType) throws ServiceException {
        this.firewallType = firewallType;
    }

    public String getFirewallUser() {
        return firewallUser;
    }

    public void setFirewallUser(String firewallUser) throws ServiceException {
        this.firewallUser = firewallUser;
    }

    /**
     * Returns the raw live table that applyHeaders filled.
     */
    public Hashtable getVariables() {
        return variables;
    }

    /**
     * Returns null for names that were never set, and casts the stored value to String.
     */
    public String getVariable(String variable) {
        return this.variables.containsKey(variable) ? (String)this.variables.get(variable) : 
               null;
    }

    /**
     * Hashtable rejects null keys and values with NullPointerException.
     */
    public void setVariable(String variable, String value) {
        this.variables.put(variable, value);
    }


    public boolean isFollowRedirects() {
        return followRedirects;
    }
    public void setFollowRedirects(boolean followRedirects) throws ServiceException {
        this.followRedirects = followRedirects;
    }

    public boolean isAllowSelfSigned() {
        return allowSelfSigned;
    }

    public void setAllowSelfSigned(boolean allowSelfSigned) throws ServiceException {
        this.allowSelfSigned = allowSelfSigned;
    }

    public boolean isAllowAnyHost() {
        return allowAnyHost;
    }
    public void setAllowAnyHost(boolean allowAnyHost) throws ServiceException {
        this.allowAnyHost = allowAnyHost;
    }
    public String getTestFile() {
        return testFile;
    }

    public boolean isTestFileByteData() {
        return testFileIsByteData;
    }

    public String getHttpVersion() {
        return httpVersion;
    }
    /**
     * Matches exact strings only: "1" and "1.0" map to "1.0", while "2" or "1.1 " with a trailing
     * space throw. A null or empty value gives "1.1".
     */
    public void setHttpVersion(String httpVersion) throws ServiceException {
        if (!CommonUtil.isEmpty(httpVersion)) {
            String hVersion = httpVersion;
            if (hVersion.equals("1.0") || hVersion.equals("1")) {
                this.httpVersion = "1.0";

            }
            else if (hVersion.equals("1.1")) {
                this.httpVersion = "1.1";
            }
            else if (hVersion.equals("2.0")) {
                this.httpVersion = "2.0";
            }
            else {
                throw new EngineRuntimeException ("Unknown HTTP Protocol version: " + hVersion);
            }
        } else {
            this.httpVersion = "1.1";
        }
    }
    public String getIfModifiedSince() {
        return ifModifiedSince;
    }
    public void setIfModifiedSince(String ifModifiedSince) {
        this.ifModifiedSince = ifModifiedSince;
    }
    public String getKerberosSpn() {
        return kerberosSpn;
    }
    public void setKerberosSpn(String kerberosSpn) {
        this.kerberosSpn = kerberosSpn;
    }
    public String getKerberosRealm(){
        return kerberosRealm;
    }
    public void setKerberosRealm(String kerberosRealm) {
        this.kerberosRealm = kerberosRealm;
    }
    public String getKerberosKdc() {
        return kerberosKdc;
    }
    public void setKerberosKdc(String kerberosKdc) {
        this.kerberosKdc = kerberosKdc;
    }
    public String getKerberosServiceRealm() {
        return kerberosServiceRealm;
    }
    public void setKerberosServiceRealm(String kerberosServiceRealm) {
        this.kerberosServiceRealm = kerberosServiceRealm;
    }
    public String getKerberosServiceKdc() {
        return kerberosServiceKdc;
    }
    public void setKerberosServiceKdc(String kerberosServiceKdc) {
        this.kerberosServiceKdc = kerberosServiceKdc;
    }
    public String getKerberosToken() {
        return kerberosToken;
    }
    public void setKerberosToken(String kerberosToken) {
        this.kerberosToken = kerberosToken;
    }
    public String getKerberosTicketCache(){
        return kerberosTicketCache;
    }
    public void setKerberosTicketCache(String kerberosTicketCache){
        this.kerberosTicketCache = kerberosTicketCache;

    }
    public String getKerberosKeytabFile(){
        return kerberosKeytabFile;
    }
    public void setKerberosKeytabFile(String kerberosKeytabFile){
        this.kerberosKeytabFile = kerberosKeytabFile;

    }

   public String getKerberosEncryptionTypes() {
       return kerberosEncryptionTypes;
   }

   public void setKerberosEncryptionTypes(String kerberosEncryptionTypes){
       this.kerberosEncryptionTypes = kerberosEncryptionTypes;
   }

   public boolean isKerberosUseTcp(){
       return kerberosUseTcp;
   }

   public void setKerberosUseTcp(boolean kerberosUseTcp){
       this.kerberosUseTcp = kerberosUseTcp;
   }

    public String getLocalFile() {
        return localFile;
    }
    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }
    public String getLocalHost() {
        return localHost;
    }
    public void setLocalHost(String localHost) {
        this.localHost = localHost;
    }

    public String getLogFile() {
        return logFile;
    }
    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }
    public ResponseCheck getTestSpec() {
        return testSpec;
    }

    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }

    public String getProxyAuto() {
        return proxyAuto;
    }

    public void setProxyAuto(String proxyAuto) {
        this.proxyAuto = proxyAuto;
    }

    public String getProxyAuthScheme() {
        return proxyAuthScheme;
    }
    public void setProxyAuthScheme(String proxyAuthScheme) {
        this.proxyAuthScheme = proxyAuthScheme;
    }
    public String getProxyAuthToken() {
        return proxyAuthToken;
    }
    public void setProxyAuthToken(String proxyAuthToken) {
        this.proxyAuthToken = proxyAuthToken;
    }
    public String getProxyExceptions() {
        return proxyExceptions;
    }

    public void setProxyExceptions(String proxyExceptions) {
        this.proxyExceptions = proxyExceptions;
    }
    public String getProxyPassword() {
        return proxyPassword;
    }
    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }
    public String getProxyServer() {
        return proxyServer;
    }
    public void setProxyServer(String proxyServer) {
        this.proxyServer = proxyServer;
    }
    public String getProxySslType() {
        return proxySslType;
    }
    public void setProxySslType(String proxySslType) {
        this.proxySslType = proxySslType;
    }

    public String getProxyUser() {
        return proxyUser;
    }
    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }
    public String getReferer() {
        return referer;
    }
    public void setReferer(String referer) {
        this.referer = referer;
    }

    public boolean isRetryOnCommonError() {
        return retryOnCommonError;
    }

    public void setRetryOnCommonError(boolean retryOnCommonError){
        this.retryOnCommonError = retryOnCommonError;
    }
    
    public Vector<HttpStatusException> getRetryRules() {
        return retryRules;
    }

    public String [] getPlatformErrors() {
        return platformErrors;
    }

    public void setPlatformErrors(String[] platformErrors)  {
        this.platformErrors = platformErrors;
    }

    public int [] getRetryStatusCodes() {
        return retryStatusCodes;
    }

    public void setRetryStatusCodes(int[] retryStatusCodes) {
        this.retryStatusCodes = retryStatusCodes;
    }

    // Parses the list of sensitive headers
    public void setSensitiveHeaders(String headers) {
        this.sensitiveHeaders = CommonUtil.toArrayList(CommonUtil.splitList(headers, true));
    }

    // Returns the sensitive headers
    public ArrayList<String> getSensitiveHeaders() {
        return this.sensitiveHeaders;
    }
    
    public String getSslCert() {
        return sslCert;
    }
    public void setSslCert(String sslCert)  {
        this.sslCert = sslCert;
    }
    public String getSslClientCert() {
        return sslClientCert;
    }
    public void setSslClientCert(String sslClientCert) {
        this.sslClientCert = sslClientCert;
    }
    public String getSslClientCertPassword() {
        return sslClientCertPassword;
    }
    public void setSslClientCertPassword(String sslClientCertPassword) {
        this.sslClientCertPassword = sslClientCertPassword;
    }
    public String getSslClientCertSubject() {
        return sslClientCertSubject;
    }
    public void setSslClientCertSubject(String sslClientCertSubject) {
        this.sslClientCertSubject = sslClientCertSubject;
    }
    public String getSslClientCertType() {
        return sslClientCertType;
    }
    public void setSslClientCertType(String sslClientCertType) {
        this.sslClientCertType = sslClientCertType;
    }

    public int getTransferDataLimit() {
        return transferDataLimit;
    }
    
    /**
     * Passes the current limit (102400 unless changed) as the fallback for the text value.
     */
    public void setTransferDataLimit(String transferDataLimit) throws ServiceException {
        this.setTransferDataLimit(CommonUtil.toInt(transferDataLimit, this.transferDataLimit));
    }

    public void setTransferDataLimit(int transferDataLimit) {
        this.transferDataLimit = transferDataLimit;
    }

    public int getHttpInBufferSize() {
        return httpInBufferSize;
    }

    public void setHttpInBufferSize(int httpInBufferSize) {
        this.httpInBufferSize = httpInBufferSize;
    }

    public int getTimeout() {
        return timeout;
    }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }
    public void setUser(String user) {
        this.user = user;
    }

    public String getUserAgent() {
        return userAgent;
    }
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isUseHttpKeepAlive() {
        return useHttpKeepAlive;
    }
    public void setUseHttpKeepAlive(boolean useHttpKeepAlive) {
        this.useHttpKeepAlive = useHttpKeepAlive;
    }

    public int getVerbosity(){
        return verbosity;
    }
    /**
     * Passes 1 as the fallback, not the field's initial -1.
     */
    public void setVerbosity (String verbosity) throws ServiceException {
        this.verbosity = CommonUtil.toInt(verbosity, 1);
    }

    private String readUrl(Cookie cookie) throws ServiceException{
        String url =  cookie.getValue("url");
        /* validate "url" if value is not null. User can set "url" using methods setUrl(String)  */
        if (url != null && (!((url.toLowerCase()).startsWith("http://")) && !((url.toLowerCase()).startsWith("https://")))) {
            // configure wraps this error in an EngineRuntimeException.
            throw ErrorFactory2.create("HttpException", "The url must begin with http:// or https://", new Object[0]);
        }
        return url;
    }
}
