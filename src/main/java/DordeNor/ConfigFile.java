package DordeNor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An INI file: [section] headers and name=value lines, split at the first '='.
 * Lines that start with ';' or '#' are comments. Section and key names match without regard to case;
 * the keys of a section keep the order of the file.
 */
public class ConfigFile {

	private final Map<String, LinkedHashMap<String, String[]>> sections = new LinkedHashMap<String, LinkedHashMap<String, String[]>>();

	public static ConfigFile load(String path) throws ConfigException {
		ConfigFile file = new ConfigFile();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			LinkedHashMap<String, String[]> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim().toLowerCase();
					section = file.sections.computeIfAbsent(name, k -> new LinkedHashMap<String, String[]>());
					continue;
				}
				int eq = line.indexOf('=');
				if (section == null || eq <= 0) {
					continue;
				}
				String key = line.substring(0, eq).trim();
				section.put(key.toLowerCase(), new String[] { key, line.substring(eq + 1).trim() });
			}
		} catch (Exception e) {
			throw new ConfigException("ConfigFile", Messages.format("Cannot read the configuration file {0}: {1}", path, ConfigUtil.describe(e)), e);
		}
		return file;
	}

	public boolean hasSection(String section) {
		return sections.containsKey(section.toLowerCase());
	}

	public String getValue(String section, String key) {
		Map<String, String[]> entries = sections.get(section.toLowerCase());
		String[] entry = entries == null ? null : entries.get(key.trim().toLowerCase());
		return entry == null ? null : entry[1];
	}

	public Vector<String> getKeys(String section) {
		Vector<String> keys = new Vector<String>();
		Map<String, String[]> entries = sections.get(section.toLowerCase());
		if (entries != null) {
			for (String[] entry : entries.values()) {
				keys.add(entry[0]);
			}
		}
		return keys;
	}
}
