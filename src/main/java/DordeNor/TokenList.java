package DordeNor;

import java.util.ArrayList;

/**
 * The tokens of pages of a result that are still to be read, in their order.
 */
public class TokenList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	@Override
	public String[] toArray() {
		return toArray(new String[size()]);
	}
}
