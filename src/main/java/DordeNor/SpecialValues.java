package DordeNor;

/**
 * Values of memory tables that stand for something else than text.
 */
public class SpecialValues {

	/**
	 * A value set to NULL on purpose, as against a value not given; compared by identity.
	 */
	public static final String NULL_VALUE = new String("NULL");
}
