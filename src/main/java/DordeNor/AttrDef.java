package DordeNor;

/**
 * An attribute name of a script taken apart (see {@link RsbUtils#parseAttribute}): <code>name#</code> is a
 * collection of values, <code>_name</code> a hidden attribute; <code>prefix:name</code> can also be given
 * without its prefix (the <code>altName</code>).
 */
public class AttrDef {

	/**
	 * The name without the collection mark.
	 */
	public String name;

	/**
	 * The name without its prefix.
	 */
	public String altName;

	public boolean isCollection;
	public boolean isHidden;
}
