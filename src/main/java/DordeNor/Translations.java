package DordeNor;

/**
 * Message texts of the remoting server, formatted as Messages formats them.
 */
final class Translations
	extends Messages
{
	private Translations()
	{
	}
}
