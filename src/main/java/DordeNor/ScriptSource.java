package DordeNor;

import java.util.List;

/**
 * Schema scripts that a connection is given from outside its schema folder: their file names and text. A
 * connection has one when it was registered as its service of this type.
 */
public interface ScriptSource {

	List<String> getNames() throws Exception;

	/**
	 * The text of the script of that file name, or null.
	 */
	String getText(String name) throws Exception;
}
