package DordeNor;

/**
 * A namespace a script declares in its <code>info</code> block (<code>ns prefix="..." name="..."</code>).
 */
public class NamespaceDef {

	public String prefix = null;
	public String uri = null;

	/**
	 * Sets the prefix and the URI; a blank prefix leaves none.
	 */
	public void register(String prefix, String uri) {
		this.prefix = prefix == null || prefix.trim().length() == 0 ? null : prefix.trim();
		this.uri = uri == null ? null : uri.trim();
	}
}
