package DordeNor;

/**
 * Log texts of the server's own catalogs, formatted as Messages formats them.
 */
final class Text
	extends Messages
{
	private Text()
	{
	}
}
