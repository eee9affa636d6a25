package DordeNor;

import java.util.ArrayList;

/**
 * The parameters of a statement, in order.
 */
public class ParameterList extends ArrayList<Parameter> {

	private static final long serialVersionUID = 1L;

	/** A list without parameters. */
	public static final ParameterList EMPTY = new ParameterList();

	/**
	 * The parameter of a name (with or without @, without case), or null.
	 */
	public Parameter find(String name) {
		if (name == null) {
			return null;
		}
		String n = name.startsWith("@") ? name.substring(1) : name;
		for (Parameter p : this) {
			String pn = p.getName();
			if (pn != null && (pn.startsWith("@") ? pn.substring(1) : pn).equalsIgnoreCase(n)) {
				return p;
			}
		}
		return null;
	}
}
