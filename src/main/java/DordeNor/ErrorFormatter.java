package DordeNor;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log text of an error nobody expected: its message and where it was thrown.
 */
final class ErrorFormatter
{
	private ErrorFormatter()
	{
	}

	public static String format( final Throwable e )
	{
		StringWriter text = new StringWriter();
		text.write( ConfigUtil.describe( e ) );
		text.write( ConfigUtil.NEWLINE );
		e.printStackTrace( new PrintWriter( text ) );
		return text.toString();
	}
}
