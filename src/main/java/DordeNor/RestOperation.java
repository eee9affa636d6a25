/*
 * Runs one HTTP request described by a RequestContext's parameters and config, and streams the
 * response into a ConnectionHandler. load picks the settings and builds the connection, then calls
 * executeWith, which runs configure and then startRequest. After that, run sends the body and
 * closes the engine. While the request runs, callbacks on this object feed the work: onHeader may
 * switch the charset, onData keeps the start of the raw body and decodes it, onChars writes the
 * decoded text to the connection, and onCompleted finishes it. Callback failures are kept in
 * lastError, and checkError turns them, or an error body, into a ConfigException once the request
 * ends.
 */
package DordeNor;

import java.util.ArrayList;

public class RestOperation extends BaseOperation implements HttpRequestListener, MessageHandler, DataListener, ErrorListener {
    /**
     * Holds the failure from a callback or from config loading; once set, onData ignores further
     * chunks, and checkError rethrows it after the request.
     */
    protected Exception lastError = null;
    public ConnectionHandler connection;
    public HttpRequestEngine sender;
    public OperationSettings settings;
    protected ResponseBuffer responseBuffer = new ResponseBuffer();
    /**
     * Cap for responseBuffer, checked before each append, so the buffer can overrun by up to one
     * chunk: at 1000 bytes a 512-byte chunk is still added, ending at 1512.
     */
    private int bufferSize = 1024;
    private TextDecoder decoder;

    public RestOperation() {
        this.initCharset();
    }

    public RestOperation(RequestContext request) throws ConfigException {
        // Default settings are made first because createConnection reads the format and streaming
        // flag from them.
        this.params = request;
        if (this.settings == null) {
            this.settings = new OperationSettings();
        }

        this.connection = this.createConnection();
        this.initCharset();
    }

    public RestOperation(RequestContext request, ConnectionHandler connection) {
        // The given connection is used as is; settings stay unset until load or configure creates
        // them.
        this.params = request;
        this.connection = connection;
        this.initCharset();
    }

    @Override
    public void load() throws ConfigException {
        // Reuses a settings object stored in params under "OpSettings"; run clears that entry
        // again when the request ends.
        if (this.params.getObject("OpSettings") != null) {
            this.settings = (OperationSettings)this.params.getObject("OpSettings");
        } else {
            this.settings = new OperationSettings();
        }

        // A config failure is only recorded, so the request still goes ahead and the error
        // surfaces through run's checkError.
        try {
            this.settings.loadConfig(this.params.getConfig());
            this.params.setObject("OpSettings", this.settings);
        } catch (Exception e) {
            this.lastError = e;
        }

        // The connection is rebuilt here because its handler type depends on the format that the
        // loaded settings carry.
        this.connection = this.createConnection();
        this.settings.setOptions(this.connection.getOptions());
        this.executeWith(this.settings.getUrl(), this.settings.getHttpMethod());
        if (this.settings.isStreaming() && this.connection != null) {
            this.connection.setListener(this);
        }

        // Runs after the connection exists, so a CharsetAware connection receives the charset.
        this.initCharset();
        this.run(this.settings.getPostData());
    }

    public void executeWith(String url, String method) throws ConfigException {
        // Order matters: startRequest builds the engine from the settings that configure has just
        // filled.
        this.configure(method);
        this.startRequest(url);
    }

    public void run(String postData) throws ConfigException {
        // A ConfigException is rethrown through checkError, yet finally still clears the shared
        // settings and closes the engine; errors recorded by callbacks are checked afterwards.
        try {
            this.sender.setRequestBody(postData);
            this.sender.execute(this.settings.getHttpMethod());
        } catch (ConfigException e) {
            this.checkError(e);
        } finally {
            this.params.setObject("OpSettings", (Object)null);
            this.sender.close();
        }

        this.checkError(this.lastError);
    }

    public String fetchText(String url) throws ConfigException {
        return this.fetchTextWithCharset(url, "utf-8");
    }

    public String fetchTextWithCharset(String url, String charset) throws ConfigException {
        // Uses the existing engine, so startRequest must have run first; the engine is closed
        // afterwards in every case.
        String data = null;

        try {
            ContentFetcher fetcher = new ContentFetcher();
            data = fetcher.fetchText(this.sender, url, charset);
        } catch (ConfigException e) {
            this.checkError(e);
        } finally {
            this.sender.close();
        }

        this.checkError(this.lastError);
        return data;
    }

    public byte[] fetchBytes(String url) throws ConfigException {
        byte[] data = null;

        // Same flow as fetchTextWithCharset but returns raw bytes, with no charset.
        try {
            ContentFetcher fetcher = new ContentFetcher();
            data = fetcher.fetchBytes(this.sender, url);
        } catch (ConfigException e) {
            this.checkError(e);
        } finally {
            this.sender.close();
        }

        this.checkError(this.lastError);
        return data;
    }

    public void configure(String method) throws ConfigException {
        if (this.settings == null) {
            this.settings = new OperationSettings();
        }

        // The method and flags are set after applyConfig so they override it; content type and
        // auth come last so they read the final format and parameters.
        this.settings.applyConfig(this.params.getConfig());
        this.settings.setHttpMethod(method);
        this.settings.setEnabled(true);
        this.applyContentType();
        this.applyAuthentication();
    }

    public void startRequest(String url) throws ConfigException {
        this.sender = new HttpRequestEngine(this.settings);
        this.sender.setListener(this);
        this.sender.openUrl(url);
    }

    public void startRequestBytes(byte[] data) throws ConfigException {
        this.sender = new HttpRequestEngine(this.settings);
        this.sender.setListener(this);
        this.sender.openBytes(data);
    }

    public void finishResponse() {
        try {
            this.connection.complete();
        } catch (ConfigException e) {
            this.lastError = e;
        }

    }

    public void applyContentType() throws ConfigException {
        ResponseFormat format = this.settings.getFormat();
        // The JSON formats and RAW get application/json, and the XML formats get application/xml;
        // any other format leaves Accept and Content-Type untouched.
        if (format != ResponseFormat.JSON && format != ResponseFormat.JSON_STREAM && format != ResponseFormat.JSON_STREAM_AGGREGATES && format != ResponseFormat.JSON_STREAM_FLATTEN && format != ResponseFormat.JSON_STREAM_INDEXED && format != ResponseFormat.JSON_STREAM_ROW && format != ResponseFormat.RAW) {
            if (format == ResponseFormat.XML || format == ResponseFormat.XML_STREAM || format == ResponseFormat.XML_STREAM_AGGREGATES || format == ResponseFormat.XML_STREAM_FLATTEN || format == ResponseFormat.XML_STREAM_INDEXED) {
                this.settings.setAccept("application/xml");
                this.settings.setContentType("application/xml");
            }
        } else {
            this.settings.setAccept("application/json");
            this.settings.setContentType("application/json");
        }

    }

    public ConnectionHandler createConnection() throws ConfigException {
        // The factory chooses the handler from the format; streaming handlers report back to this
        // object.
        ConnectionHandler connection = ConnectionHandler.create(this.settings.getFormat(), this.params);
        if (this.settings.isStreaming()) {
            connection.setListener(this);
        }

        return connection;
    }

    // Rethrows a pending error, or builds one from the buffered response body.
    public void checkError(Exception err) throws ConfigException {
        // Checks in priority order: an explicit error, then the connection's error source, and
        // only when neither exists, the buffered body for states 0 and 1; if an error source
        // exists but reports nothing, the body is not examined.
        if (err != null) {
            if (err instanceof ConfigException) {
                throw (ConfigException)err;
            } else {
                throw new ConfigException("ExecuteRequest", ConfigUtil.getMessage(err));
            }
        } else if (this.connection.errorSource != null) {
            ConfigException socketError = this.connection.errorSource.getError();
            if (socketError != null) {
                throw new ConfigException("ExecuteRequest", ConfigUtil.getMessage(socketError));
            }
        } else if (this.connection.state == 0 || this.connection.state == 1) {
            // Parses only the prefix kept in responseBuffer; a non-empty message becomes a "500"
            // error.
            ErrorResponseHandler handler = new ErrorResponseHandler(this.sender, this.settings);
            handler.setIncludeDetails(true);
            handler.setData(this.responseBuffer.getBytes());
            // When the test-file parameter is set, the buffer is emptied after being handed to the
            // handler.
            if (!ConfigUtil.isNullOrEmpty(this.params.getParameter("__httptestfile"))) {
                this.responseBuffer.clear();
            }

            if (!ConfigUtil.isNullOrEmpty(handler.getError())) {
                throw new ConfigException("500", handler.getError());
            }
        }

    }

    public void applyAuthentication() throws ConfigException {
        // Order of precedence: "token", then "authtoken", each sent as Bearer; then Basic auth
        // from user and password; then "authscheme" set to "none" sends no header. Any other case
        // throws, with a message chosen by whether Basic was requested.
        String authToken = this.params.getParameter("token");
        if (ConfigUtil.isNullOrEmpty(authToken)) {
            authToken = this.params.getParameter("authtoken");
        }

        String username = this.params.getParameter("user");
        String password = this.params.getParameter("password");
        boolean basicAuth = ConfigUtil.equalsIgnoreCase(this.params.getParameter("authscheme"), "basic");
        if (!ConfigUtil.isNullOrEmpty(authToken)) {
            this.settings.setAuthorization("Bearer " + authToken);
        } else if (basicAuth && (username != null || password != null)) {
            // With user "u" and password "p", the string "u:p" is Base64-encoded and sent as
            // "Basic " plus the result.
            authToken = ConfigUtil.base64Encode(username + ":" + password);
            this.settings.setAuthorization("Basic " + authToken);
        } else if (!ConfigUtil.equalsIgnoreCase(this.params.getParameter("authscheme"), "none")) {
            if (basicAuth) {
                throw ErrorFactory.create("500", "Username and Password must be specified.");
            } else {
                throw ErrorFactory.create("500", "You must provide the OAuth access token. Refer to the help documentation to obtain the access token.");
            }
        }
    }

    public void setBufferSize(int size) {
        this.bufferSize = size;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public String getContent() throws ConfigException {
        // Returns only the buffered prefix of the response, which is limited by bufferSize, not
        // the whole body.
        return this.responseBuffer.getText();
    }

    public String getStatusText() {
        return this.connection.getStatusText();
    }

    private void initCharset() {
        // Defaults to utf-8 and uses the "charset" parameter when it is set; a lookup error keeps
        // the default.
        String charset = "utf-8";
        if (this.params != null) {
            try {
                String overrideCharset = this.params.getParameter("charset");
                if (!ConfigUtil.isNullOrEmpty(overrideCharset)) {
                    charset = overrideCharset;
                }
            } catch (ConfigException ignored) {
            }
        }

        // The decoder is rebuilt with this object as its listener, so decoded text reaches
        // onChars.
        this.decoder = new TextDecoder(charset, this);
        if (this.connection instanceof CharsetAware) {
            ((CharsetAware)this.connection).setCharset(charset);
        }

    }

    @Override
    public void onCompleted(int currentState) {
        // Only a positive state completes the connection; any completion error is stored rather
        // than thrown.
        if (currentState > 0) {
            this.finishResponse();
        }

    }

    @Override
    public void onHeader(String name, String value) {
        // Any Content-Type header is passed to the connection, and a charset inside it replaces
        // the current decoder.
        if (ConfigUtil.equalsIgnoreCase(name, "Content-Type")) {
            this.connection.setContentType(value);
            if (value.toLowerCase().contains("charset")) {
                // take the value after "charset=" up to the next parameter
                String charset = value.substring(value.toLowerCase().indexOf("charset") + "charset".length() + 1);
                // For "text/html; charset=ISO-8859-1; q=1", the text after "charset=" is
                // "ISO-8859-1; q=1", which is cut at the first ";" to give "ISO-8859-1".
                if (charset.contains(";")) {
                    charset = charset.substring(0, charset.indexOf(";"));
                }

                // If the named charset cannot be used, the failure is logged at level 3 and the
                // decoder falls back to the initCharset choice.
                try {
                    this.decoder = new TextDecoder(charset, this);
                    if (this.connection instanceof CharsetAware) {
                        ((CharsetAware)this.connection).setCharset(charset);
                    }
                } catch (Exception e) {
                    try {
                        ((DriverConnection)this.params.getObject("connection")).getLogger().log(3, "300", e);
                    } catch (ConfigException ignored) {
                    }

                    this.initCharset();
                }
            }
        }

    }

    @Override
    public void onData(int type, long totalBytes, int bytesRead, byte[] data) {
        // Only type-1 chunks are handled, and only while no error is pending; a decode failure is
        // stored and stops later chunks.
        if (type == 1 && this.lastError == null) {
            try {
                // keep the start of the raw response for error reporting
                if (this.responseBuffer.size() < this.bufferSize) {
                    this.responseBuffer.appendBytes(data);
                }

                this.decoder.decode(data, 0, data.length);
            } catch (Exception e) {
                this.lastError = e;
            }
        }

    }

    @Override
    public void onChars(char[] data, int start, int length) throws Exception {
        // Receives the decoded characters and writes them to the connection.
        this.connection.write(data, start, length);
    }

    @Override
    public void onMessage(RequestContext response) throws ConfigException {
        // Passes the response's output up to the base operation.
        super.setOutput(response.getOutput());
    }

    @Override
    public void onColumns(ArrayList<ConfigSource> cookies) throws ConfigException {
    }

    /**
     * This and the remaining listener callbacks, apart from onCode, take no action.
     */
    @Override
    public void onStatus(int subType, String message) {
    }

    @Override
    public void onError(String eventName, int eventType, String infoXML) {
    }

    @Override
    public void onWarning(int warningCode, String warningMessage) {
    }

    @Override
    public void onNotice(int errorCode, String errorMessage) {
    }

    @Override
    public void onResponseLine(int noticeCode, String noticeMessage, String emailAddress) {
    }

    @Override
    public void onRedirect(String recordId, boolean[] flags) {
    }

    @Override
    public void onCookieSet(String source, String recordId, String primaryKey, String recordType, String action, boolean success) {
    }

    @Override
    public void onContent(byte[] data, String src, String srcId, String messageId, boolean[] results) {
    }

    @Override
    public void onUrl(String data) {
    }

    @Override
    public void onCode(int bytesRead) {
        // Drops the bytes buffered so far, so a later error body is built only from data that
        // arrives after this call.
        this.responseBuffer.clear();
    }

    @Override
    public void onLine(String type, int sequenceNum, String data) {
    }
}
