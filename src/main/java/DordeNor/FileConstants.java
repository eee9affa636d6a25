/*
 * String constants for file entry kinds, open modes and flags, the empty string and the UTF-8
 * charset name.
 */
package DordeNor;

public class FileConstants {
	public static final String FILE = "file";
	public static final String DIR = "dir";
	public static final String ALL = "all";
	public static final String UNKNOWN = "unknown";

	public static final String READ_MODE = "r";
	public static final String WRITE_MODE = "w";
	public static final String APPEND_MODE = "+";

	public static final String FILE_FLAG = "f";
	public static final String BINARY_FLAG = "b";

	public static final String EMPTY = "";
	public static final String UTF8_NAME = "utf-8";
}
