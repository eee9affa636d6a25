/*
 * Expands a leading %APPDATA% or %PROGRAMFILES% token in a path into a real directory. %APPDATA%
 * comes from the operating-system test in getConfigDirectory and %PROGRAMFILES% from the
 * environment. resolvePath fills the shared token table once under the lock, then matches tokens
 * case-insensitively against the path returned by ConfigUtil.normalizeSeparators.
 */
package DordeNor;

import java.io.File;
import java.util.ArrayList;

public class AppDataPaths
{
	private static Object lock = new Object();
	private static ArrayList<RootEntry> roots = null;
	
	public static String getConfigDirectory()
	{
		String type = System.getProperty("os.name");
		
		if (type != null)
		{
			type = type.toUpperCase();
			
			// WIN is tested first, and a missing or unmatched os.name falls through to the
			// Library/Application Support path.
			if (type.contains("WIN"))
				return System.getenv("AppData");
			
			if (type.contains("MAC"))
				return System.getProperty("user.home") + "/Library/Application Support";
			
			if (type.contains("LINUX"))
				return System.getProperty("user.home") + "/.config";
		}
		
		return System.getProperty("user.home") + "/Library/Application Support";
	}

	public static String resolvePath(String path)
	{
		if (ConfigUtil.isNullOrEmpty(path))
			return path;
		
		synchronized (lock)
		{
			// The table is built only on the first call with a non-empty path, so both directories
			// are read once and then reused.
			if (roots == null)
			{
				roots = new ArrayList<RootEntry>();
				
				roots.add(new RootEntry("%APPDATA%", getConfigDirectory()));
				roots.add(new RootEntry("%PROGRAMFILES%", System.getenv("PROGRAMFILES")));
			}
		}
		
		path = ConfigUtil.normalizeSeparators(path);
		String ucase = path.toUpperCase();
		
		for (RootEntry root : roots)
		{
			if (!ucase.startsWith(root.prefix))
				continue;
			
			int len = root.prefix.length();
			String value = path.substring(len);
			
			// The token must either end the path or be followed by a separator, which is dropped.
			// "%APPDATA%x" comes back unchanged, while "%APPDATA%" alone becomes the directory
			// plus a trailing File.separator.
			if (value.length() > 0)
			{
				char tail = value.charAt(0);
				
				if (tail == '/' || tail == '\\')
					value = value.substring(1);
				else
					return path;
			}
			
			String prefix = root.path;
			
			if (!ConfigUtil.isNullOrEmpty(prefix))
				return stripTrailingSlash(prefix) + File.separator + value;
			
			// A matched token whose directory is null or empty ends the search, and the normalized
			// path is returned.
			break;
		}
		
		return path;
	}
	
	private static String stripTrailingSlash(String path)
	{
		if (path.endsWith("/") || path.endsWith("\\"))
			path = path.substring(0, path.length() - 1);
		
		return path;
	}
}
