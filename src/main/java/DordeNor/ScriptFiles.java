package DordeNor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import cdata.jdbc.ebay.ISchemaDefinition;
import cdata.jdbc.ebay.SchemaDefinition;

/**
 * Finds, reads and keeps the scripts: from the file system first, then from the scripts the jar
 * holds ({@link ISchemaDefinition}). A script is parsed once and kept by its path.
 */
public class ScriptFiles {

	private static ISchemaDefinition schemas = new SchemaDefinition();
	private static final Hashtable<String, FileScript> compiled = new Hashtable<String, FileScript>();

	public static ISchemaDefinition getSchemaDefinition() {
		return schemas;
	}

	public static String resolvePath(RequestContext context, String baseDir, String path) {
		if (path == null || baseDir == null || baseDir.length() == 0 || new File(path).isAbsolute()) {
			return path;
		}
		return PathUtil.joinPath(baseDir, path);
	}

	/**
	 * Replaces a leading <code>~</code> with the user's home folder.
	 */
	public static String expandPath(RequestContext context, String path) {
		if (path.startsWith("~")) {
			return System.getProperty("user.home") + path.substring(1);
		}
		return path;
	}

	public static String getDirectory(String path) {
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	/**
	 * Splits a path into its folder (<code>name</code>) and file name (<code>value</code>).
	 */
	public static NamePair splitPath(RequestContext context, String path) {
		NamePair pair = new NamePair();
		pair.name = getDirectory(path);
		pair.value = PathUtil.getFileName(path);
		return pair;
	}

	/**
	 * Returns the text of the script: the file at the path, or else the jar's script of that file name.
	 */
	public static String readText(RequestParams params, String path) throws ServiceException {
		File f = new File(path);
		try {
			if (f.isFile()) {
				return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			}
			String text = schemas.getSchema(f.getName());
			if (text != null) {
				return text;
			}
		} catch (IOException ex) {
			throw new ConfigException("rsb:include", "Unable to read the script " + path + ": " + ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new ConfigException("rsb:include", "Unable to read the script " + path + ": " + ConfigUtil.describe(ex), ex);
		}
		throw new ConfigException("rsb:include", "The script " + path + " does not exist.");
	}

	/**
	 * Whether a script is found at the path, on disk or in the jar.
	 */
	public static boolean exists(String path) {
		if (new File(path).isFile()) {
			return true;
		}
		try {
			return schemas.getSchema(new File(path).getName()) != null;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Returns the script already parsed for that file and folder, or null.
	 */
	public static Script loadCompiled(RequestContext context, String resourceName, String workingDirectory) {
		return compiled.get(key(resolvePath(context, workingDirectory, resourceName)));
	}

	/**
	 * Returns the script at the path, parsed, or null if there is none.
	 */
	public static Script findScript(RequestContext context, String path, String workingDirectory, String originalPath) throws ServiceException {
		String resolved = resolvePath(context, workingDirectory, path);
		if (!exists(resolved)) {
			return null;
		}
		return compile(resolved);
	}

	/**
	 * Parses the script at the path, or returns the one already parsed.
	 */
	public static FileScript compile(String path) throws ServiceException {
		FileScript script = compiled.get(key(path));
		if (script == null) {
			script = new FileScript(PathUtil.getFileName(path), getDirectory(path));
			script.compile();
			compiled.put(key(path), script);
		}
		return script;
	}

	private static String key(String path) {
		return new File(path).getAbsolutePath();
	}
}
