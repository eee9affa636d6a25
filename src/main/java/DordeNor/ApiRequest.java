package DordeNor;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Base of the eBay operations: the call settings (under the names the operations use: settings,
 * params, config, properties), the request body made from named values, and the repeat paths of the
 * response.
 */
public class ApiRequest extends ApiRequestBuilder {

	/**
	 * A named value of a request; the name is the path of its element under the request's root.
	 */
	public static class Parameter {
		public String name;
		public String value;

		public Parameter() {
		}

		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	protected ConfigSource params = null;
	protected ConfigSource config = null;
	protected ConfigSource properties = null;

	@Override
	protected void initialize(Request3 context) throws ConfigException {
		super.initialize(context);
		params = settings;
		config = settings;
		properties = settings;
	}

	/**
	 * The request body of the call named by <code>callname</code> with the values given.
	 */
	public String buildRequestBody(ConfigSource settings, ArrayList parameters) throws ConfigException {
		ArrayList<SqlToEbayConverter.RequestParam> list = new ArrayList<SqlToEbayConverter.RequestParam>();
		for (Object o : parameters) {
			Parameter p = (Parameter) o;
			list.add(new SqlToEbayConverter.RequestParam(p.name, null, p.value));
		}
		return buildRequestXml(settings, list);
	}

	/**
	 * The request values of the inputs that are set: each mapping is {input name, element path}.
	 */
	public ArrayList<SqlToEbayConverter.RequestParam> buildParameters(Request3 request, Vector<String[]> mappings) throws ConfigException {
		ArrayList<SqlToEbayConverter.RequestParam> list = new ArrayList<SqlToEbayConverter.RequestParam>();
		for (String[] m : mappings) {
			String value = request.getInputs().getValue(m[0]);
			if (!ConfigUtil.isNullOrEmpty(value)) {
				list.add(new SqlToEbayConverter.RequestParam(m[1], null, value));
			}
		}
		return list;
	}

	/**
	 * Completes the settings of a call made for a procedure: the Trading API unless another service is
	 * named, the response element of the call, and the repeat paths of its records and errors.
	 */
	public void configure(ConfigSource settings) throws ConfigException {
		String callname = settings.get("callname");
		if (ConfigUtil.isNullOrEmpty(settings.get("BaseUrlType"))) {
			settings.set("BaseUrlType", "TraidingApiUrl");
		}
		if (ConfigUtil.isNullOrEmpty(settings.get("elementMap"))) {
			settings.set("elementMap", "/" + callname + "Response/");
		}
		registerCall(callname, ConfigUtil.orDefault(settings.get("tablename"), callname));
	}

	/**
	 * Records the call made for a table: the repeat paths its response is read with, and a log line.
	 */
	public void registerCall(String callname, String tablename) throws ConfigException {
		setRepeatElementPaths(callname, tablename);
		if (connection != null) {
			connection.log(Messages.format("eBay call {0} for {1}: {2}", callname, tablename, settings.get("url")), 2);
		}
	}
}
