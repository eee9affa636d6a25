package DordeNor;

import java.util.Hashtable;

/**
 * What the runs of a script for one result keep for each other from page to page (the page tokens still to read,
 * <code>tokenlist</code>; the buffer of pages read in parallel ...), by name.
 */
public class StateStore extends Hashtable<String, Object> {

	private static final long serialVersionUID = 1L;
}
