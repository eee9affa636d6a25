package DordeNor;

/**
 * A formatter of a connector that works on text as a whole; its <code>rsb:info</code> text is its
 * description.
 */
public interface TextFormatter {

	String getDescription();
}
