package DordeNor;

/**
 * Makes the detached rows of {@link RowSetFactory}, as the metadata of the scripts uses them.
 */
public class CookieFactory extends RowSetFactory {

	public static Cookie create() {
		return createRowSet();
	}
}
