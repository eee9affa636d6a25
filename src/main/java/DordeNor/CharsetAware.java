package DordeNor;

/**
 * Something that reads text and is told the charset it came in.
 */
public interface CharsetAware {

	void setCharset(String charset);
}
