package DordeNor;

/**
 * Told of each change made to a set of session settings.
 */
interface SettingListener
{
	/**
	 * @param message
	 * 			The change, as name=value.
	 * @param error
	 * 			Why the change was refused, or null when it was made.
	 */
	public void onChange( String message, String error );
}
