package DordeNor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URL a request came in on, the base URL the scripts are served under, and the settings the
 * request carries: the parameters of its query and its headers.
 */
public class ServiceUrl {

	private final String url;
	private final String baseUrl;
	private final Map<String, String> settings = new LinkedHashMap<String, String>();

	public ServiceUrl(String url, String baseUrl, Map<String, String> headers) {
		this.url = url;
		this.baseUrl = baseUrl;
		int query = url.indexOf('?');
		if (query >= 0) {
			for (String pair : url.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (pair.length() > 0) {
					settings.put(RsbUtils.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : RsbUtils.decode(pair.substring(eq + 1)));
				}
			}
		}
		if (headers != null) {
			settings.putAll(headers);
		}
	}

	public String getUrl() {
		return url;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * The setting of exactly this name, or null.
	 */
	public String getSetting(String name) {
		return settings.get(name);
	}

	/**
	 * The setting of this name in any case, or null.
	 */
	public String findSetting(String name) {
		for (Map.Entry<String, String> s : settings.entrySet()) {
			if (s.getKey().equalsIgnoreCase(name)) {
				return s.getValue();
			}
		}
		return null;
	}
}
