/*
 * Exception carrying an integer error code alongside its message: codes up to CODE_USER_MAX are
 * user-level, and CODE_SYSTEM marks errors that did not start as an ApplicationException. Static
 * helpers read a code or a message from any Throwable. The wrapping constructors use them, so a
 * wrapped ApplicationException passes its code on while any other cause becomes CODE_SYSTEM.
 */
package DordeNor;

/**
 * Base exception class for driver-issued exceptions
 */
public class ApplicationException
	extends RuntimeException
{
	public static final int CODE_UNSPECIFIED = -1;
	public static final int CODE_NONE = 0;
	public static final int CODE_USER_MAX = 699;
	public static final int CODE_SYSTEM = 700;

	public static String messageOf(Throwable t)
	{
		return t.getMessage();
	}

	public static String trimmedMessageOf(Throwable t, boolean removeExtraLines)
	{
		String message = messageOf(t);
			// Only space, tab, CR and LF are trimmed, from both ends; for example "\n  Bad key
			// \r\n" becomes "Bad key", and an all-whitespace message becomes empty. A null message
			// is returned unchanged.
			if(message != null && removeExtraLines == true)
		{
			int startIndex = 0;
			int endIndex = message.length() - 1;
			while (startIndex <= endIndex && (
				message.charAt(startIndex) == ' ' ||
				message.charAt(startIndex) == '\t' ||
				message.charAt(startIndex) == '\r' ||
				message.charAt(startIndex) == '\n'))
			{
				startIndex++;
			}
			while (startIndex <= endIndex && (
				message.charAt(endIndex) == ' ' ||
				message.charAt(endIndex) == '\t' ||
				message.charAt(endIndex) == '\r' ||
				message.charAt(endIndex) == '\n'))
			{
				endIndex--;
			}
			if (startIndex > endIndex)
			{
				message = "";
			}
			else
			{
				message = message.substring(startIndex, endIndex + 1);
			}
		}
		return message;
	}

	public static int codeOf(Throwable t)
	{
		return codeFromCause(t);
	}

	private static int codeFromCause(Throwable t)
	{
		// A null or foreign Throwable yields CODE_SYSTEM.
		if (t instanceof ApplicationException)
		{
			return ((ApplicationException)t).getErrorCode();
		}
		else
		{
			return CODE_SYSTEM;
		}
	}

	private static String messageFromCause(Throwable t)
	{
		if (t instanceof ApplicationException)
		{
			return ((ApplicationException)t).getMessage();
		}
		else
		{
			// Foreign causes get a "System error: " prefix; a null cause fails here because
			// messageOf dereferences it.
			return "System error: " + messageOf(t);
		}
	}

	private int errorCode = CODE_NONE;

	public ApplicationException(Throwable innerException, int code, String message)
	{
		super(message, innerException);
		errorCode = code;
	}

	public ApplicationException(int code, String message)
	{
		this(null, code, message);
	}

	public ApplicationException(String message)
	{
		this(CODE_NONE, message);
	}

	public ApplicationException(Throwable innerException, String message)
	{
		// The code comes from the cause: an ApplicationException's own code, otherwise
		// CODE_SYSTEM.
		this(innerException, codeFromCause(innerException), message);
	}

	public ApplicationException(Throwable innerException)
	{
		this(innerException, messageFromCause(innerException));
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
