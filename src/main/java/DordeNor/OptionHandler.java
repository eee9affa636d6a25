package DordeNor;

/**
 * A component configured with settings written <code>Name=Value</code> (or <code>Name</code> to read
 * one) through {@link #config(String)}; a subclass answers its own settings in {@link #lookupOption} and
 * passes the others on.
 */
public class OptionHandler {

	/** The feature of detecting the firewall from the platform's settings. */
	public static final String FIREWALL_AUTO_DETECT = "FirewallAutoDetect";

	private String encoding = "utf-8";

	/**
	 * Sets a setting and returns "", or returns the value of a setting.
	 */
	public String config(String setting) throws ApplicationException {
		return lookupOption(new ConfigEntry(setting));
	}

	/**
	 * Answers the settings every component has (CodePage, the text encoding); any other name is refused.
	 */
	protected String lookupOption(ConfigEntry entry) throws ApplicationException {
		if (entry.hasName("CodePage") || entry.hasName("Encoding")) {
			if (entry.isGet()) {
				return encoding;
			}
			setEncoding(entry.getString());
			return "";
		}
		throw new ApplicationException(201, "Unknown configuration setting: " + entry.getName() + ".");
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		if (!java.nio.charset.Charset.isSupported(encoding)) {
			throw new ApplicationException(202, "Unsupported encoding: " + encoding + ".");
		}
		this.encoding = encoding;
	}
}
