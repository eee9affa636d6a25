package DordeNor;

/**
 * Looks values up by name.
 */
public interface NameValueLookup {

	/**
	 * The value bound to a name, or null.
	 */
	String a(String key);

	/**
	 * The names bound.
	 */
	String[] a_();
}
