/*
 * Message provider shared through the static INSTANCE; formatMessage and createException pass that
 * instance to MessageHelper. getMessage returns the message text unchanged, except in the override
 * scope, where a non-empty entry in messageOverrides replaces it.
 */
package DordeNor;

import java.util.Hashtable;

public class DriverMessages
  implements MessageProvider
{
    public static DriverMessages INSTANCE = new DriverMessages();
    public static final String COLUMN_REQUIRED_MESSAGE = "Column {0} is required";
    public static final String OPERATOR_NOT_SUPPORTED_MESSAGE = "Operator {0} is not supported";
    public static final String PARAMETER_MISSING_MESSAGE = "Parameter {0} is missing from the connection string.";
    public static final String PARAMETER_NULL_MESSAGE = "Paremeter [{0}] has a null value. Please provide a value other than null.";
    public static final String SESSION_ID_REQUIRED_MESSAGE = "A 'SessionId is required in order to get token .";
    public static final String SQL_EMPTY_MESSAGE = "The SQL statement must not be empty.";
    public static final String SQL_NOT_SUPPORTED_MESSAGE = "The SQL statement '{0}' is not supported.";
    public static final String OAUTH_TOKEN_REQUIRED_MESSAGE = "OAuthAccessToken token must not have null value. Please either specify it in the connection string or set InitiateOAuth to 'GETANDREFRESH' to let the driver get a valid token from the server.";
    public static final String TABLE_NOT_SUPPORTED_MESSAGE = "The table '{0}' is not supported";
    public static final String ORDER_STATUS_INVALID_MESSAGE = "The value specified for OrderStatus is not valid. Applicable Values: Active, All, Cancelled, Completed, Inactive.";
    public static final String ORDER_ROLE_INVALID_MESSAGE = "The value specified for OrderRole is not valid. Applicable Values: Buyer, Seller.";
    private Hashtable<String, String> messageOverrides = null;

  protected DriverMessages()
  {
    // Both entries map to empty strings, which getMessage skips, so these messages come back
    // unchanged until they are given non-empty text.
    messageOverrides = new Hashtable<String, String>();
    messageOverrides.put("Column {0} is required", "");
    messageOverrides.put("Operator {0} is not supported", "");
  }

  @Override
  public String getMessage(String scope, String message)
  {
    Object obj = message;
    // Only the override scope looks up the table; every other scope returns the message as given.
    if(scope.equals(MessageHelper.OVERRIDE_SCOPE))
    {
      String override = messageOverrides.get(message);
      if(!StringUtil.isEmpty(override))
        obj = override;
    }
    return ((String) (obj));
  }

  /**
   * Both helpers pass the shared INSTANCE, so any override logic in getMessage is the same for all
   * callers.
   */
  public static String formatMessage(String message, Object... args)
  {
    return MessageHelper.format(INSTANCE, message, args);
  }

  public static ConfigException createException(String source, String message, Object... args)
  {
    return MessageHelper.createException(INSTANCE, source, message, args);
  }

}
