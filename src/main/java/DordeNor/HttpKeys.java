/*
 * Holds string constants naming HTTP connection settings, such as credentials, Kerberos, error and
 * retry handling, test files, security switches and request headers, so other code can refer to
 * each setting's text through one shared field. The class has only public static final String
 * fields and no methods, so it has no mutable state and needs no call order.
 */
package DordeNor;

public class HttpKeys {

    //region Key definitions
    public static final String connectionPoolKey      = "connectionpoolkey";
    /**
     * Connection target and credentials come first; each value is the exact text stored for the
     * setting, and most values are entirely lower-case.
     */
    public static final String url                   = "url";
    public static final String user                  = "user";
    public static final String password              = "password";
    public static final String authScheme            = "authscheme";
    public static final String charset               = "charset";
    public static final String useHttpKeepAlive      = "usehttpkeepalive";
    public static final String hidingRequest         = "hidingrequest";
    public static final String hidingResponse        = "hidingreponse";
    public static final String retryOnCommonError    = "retryoncommonerror";
    public static final String encodingSensitivePostData = "encodingsensitivepostdata";
    /**
     * Unlike the lower-case keys above it, this value keeps capital letters, so its text differs
     * from the field name only in the case of its first letter.
     */
    public static final String transferDataLimit     = "TransferDataLimit";
    public static final String localFile             = "localfile";
    public static final String attachFile            = "attachfile";
    /**
     * Kerberos settings: the first six values are all lower-case, while the four after the token
     * key keep mixed case.
     */
    public static final String kerberosSpn           = "kerberosspn";
    public static final String kerberosRealm         = "kerberosrealm";
    public static final String kerberosKdc           = "kerberoskdc";
    public static final String kerberosServiceRealm  = "kerberosservicerealm";
    public static final String kerberosServiceKdc    = "kerberosservicekdc";
    public static final String kerberosToken         = "kerberostoken";
    public static final String kerberosTicketCache   = "kerberosTicketCache";
    public static final String kerberosKeytabFile    = "kerberosKeytabFile";
    public static final String kerberosEncryptionTypes = "kerberosEncryptionTypes";
    public static final String kerberosUseTcp        = "kerberosUseTCP";
    public static final String encoderRequestData    = "encoderrequestdata";
    /**
     * Header name and value share the prefix "header:" followed by a part name, the only keys here
     * that contain a colon.
     */
    public static final String headerName            = "header:name";
    public static final String headerValue           = "header:value";
    /**
     * Error and retry settings: encoding and paths for error code and message, platform errors,
     * retry status codes, retry path, value and match, maximum retries and wait time.
     */
    public static final String errorMessageEncoding  = "errormessageencoding";
    public static final String errorCodePath         = "errorcodepath";
    public static final String errorMessagePath      = "errormessagepath";
    public static final String platformErrors        = "platformerrors";
    public static final String retryStatusCodes      = "retrystatuscodes";
    public static final String errorRetryPath        = "errorretrypath";
    public static final String errorRetryValue       = "errorretryvalue";
    public static final String retryMatch            = "retrymatch";
    public static final String errorMaxReqRetries    = "errormaxreqretries";
    public static final String errorRetryWaitTime    = "errorretrywaittime";
    /**
     * These three values are the only keys here that start with two underscores; they cover an
     * HTTP test file, generating one, and parameters for generating it.
     */
    public static final String httpTestFile          = "__httptestfile";
    public static final String genHttpTestFile       = "__genhttptestfile";
    public static final String genHttpTestFileParams = "__genhttptestfileparams";
    public static final String recordToFile          = "recordtofile";
    /**
     * Security API, platform HTTP, SSL protocol and negotiation switches; all six values keep
     * mixed case.
     */
    public static final String useInternalSecurityApi = "UseInternalSecurityAPI";
    public static final String useManagedSecurityApi = "UseManagedSecurityAPI";
    public static final String usePlatformHttp       = "UsePlatformHTTP";
    public static final String sslEnabledProtocols   = "SSLEnabledProtocols";
    public static final String preAuthenticate       = "PreAuthenticate";
    public static final String postDataAfterNegotiate = "PostDataAfterNegotiate";
    /**
     * Request details such as referer, accept, content type and redirects follow; of these, only
     * the last key, the input buffer size, keeps capital letters.
     */
    public static final String referer               = "referer";
    public static final String accept                = "accept";
    public static final String contentType           = "contenttype";
    public static final String authentication        = "authentication";
    public static final String followRedirects       = "followredirects";
    public static final String httpVersion           = "httpverions";
    public static final String contentEncoding       = "contentencoding";
    public static final String ifModifiedSince       = "ifmodifiedsince";
    public static final String httpInBufferSize      = "HttpInBufferSize";
    //endregion
}
