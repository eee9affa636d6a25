package DordeNor;

/**
 * The HTTP settings of a request ({@link BaseSettings}) read from an operation's settings.
 */
public class HttpRequestConfig extends BaseSettings {

	public HttpRequestConfig(ConfigSource settings) throws ConfigException {
		try {
			configure(settings instanceof Cookie ? (Cookie) settings : new Cookie(settings.getName(), settings));
		} catch (ConfigException ex) {
			throw ex;
		} catch (ServiceException ex) {
			throw new ConfigException(ex.getSource(), ex.getMessage(), ex);
		}
	}
}
