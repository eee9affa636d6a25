package DordeNor;

import java.util.Hashtable;

/**
 * Helpers that collect the items of connection strings and statements.
 */
public class ItemCollector {

	/**
	 * Parses a connection string "Name=Value;Name2='a;b'" into its properties.
	 * A value may be quoted with ' or "; a doubled quote inside stands for one.
	 */
	public static Hashtable<String, String> parse(String connectionString) {
		Hashtable<String, String> props = new Hashtable<String, String>();
		if (connectionString == null) {
			return props;
		}
		int i = 0;
		int n = connectionString.length();
		while (i < n) {
			int eq = connectionString.indexOf('=', i);
			int semi = connectionString.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				i = semi < 0 ? n : semi + 1;
				continue;
			}
			String name = connectionString.substring(i, eq).trim();
			i = eq + 1;
			while (i < n && connectionString.charAt(i) == ' ') {
				i++;
			}
			StringBuilder value = new StringBuilder();
			char quote = i < n ? connectionString.charAt(i) : 0;
			if (quote == '\'' || quote == '"') {
				i++;
				while (i < n) {
					char c = connectionString.charAt(i++);
					if (c == quote) {
						if (i < n && connectionString.charAt(i) == quote) {
							i++;
						} else {
							break;
						}
					}
					value.append(c);
				}
				semi = connectionString.indexOf(';', i);
				i = semi < 0 ? n : semi + 1;
			} else {
				semi = connectionString.indexOf(';', i);
				int end = semi < 0 ? n : semi;
				value.append(connectionString.substring(i, end).trim());
				i = end + 1;
			}
			if (name.length() > 0) {
				props.put(name, value.toString());
			}
		}
		return props;
	}
}
