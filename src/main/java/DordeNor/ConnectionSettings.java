package DordeNor;

/**
 * The settings of a connection as its parts read them: its properties by name, its default catalog and schema,
 * and whether it reports usage.
 */
public class ConnectionSettings {

	private final EbayConnectionBase connection;

	/** True when the connection does not report usage; null when it has not said. */
	public Boolean telemetryDisabled;

	public ConnectionSettings(EbayConnectionBase connection) {
		this.connection = connection;
	}

	public String getString(String name, String defaultValue) {
		String value = connection.getProperty(name);
		return value == null ? defaultValue : value;
	}

	public String getValue(String name) {
		return connection.getProperty(name);
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		return connection.getOption(name, defaultValue);
	}

	public boolean isEnabled(String name) {
		return connection.getOption(name, false);
	}

	public String getCatalog() {
		return connection.getDefaultCatalog();
	}

	public String getSchema() {
		return connection.getDefaultSchema();
	}

	public String getString(String name) {
		return getString(name, null);
	}

	/**
	 * The values of a list option of the connection.
	 */
	public Object getValue(DriverOption option) {
		return connection.getNamedValues(option);
	}

	public Object getOptionValue(DriverOption option) {
		return connection.getNamedObject(option);
	}

	public boolean isEnabled(DriverOption option) {
		return connection.getNamedFlag(option, false);
	}

	public String getOption(String name) {
		return getValue(name);
	}

	public boolean getBooleanOption(String name, boolean defaultValue) {
		return getBoolean(name, defaultValue);
	}

	public boolean getBooleanOption(DriverOption option, boolean defaultValue) {
		return connection.getNamedFlag(option, defaultValue);
	}

	public String getDefaultCatalog() {
		return getCatalog();
	}

	public String getDefaultSchema() {
		return getSchema();
	}

	/**
	 * Whether the names of tables and columns are listed in upper case (UpperCaseNames).
	 */
	public boolean isUpperCaseNames() {
		return connection.getOption("UpperCaseNames", false);
	}

	public boolean usesUpperCaseNames() {
		return isUpperCaseNames();
	}

	/**
	 * Whether the metadata is not read through the system scripts: the connection works offline, from its cache.
	 */
	public boolean skipsMetadataScripts() {
		return connection.getOption("Offline", false);
	}

	/**
	 * Whether a CREATE, DROP or ALTER (<code>operation</code>) is left to the system script without the checks of
	 * the driver (TemplateOptions lists such operations).
	 */
	public boolean hasTemplateOption(String operation) {
		return ConfigUtil.indexOf(ConfigUtil.split(getString("TemplateOptions", ""), true, ", "), operation) >= 0;
	}

	/**
	 * The schema scripts the connection was given as its service, or null.
	 */
	public ScriptSource getScriptSource() {
		return (ScriptSource) connection.getService(ScriptSource.class);
	}

	public ScriptStore getScriptStore() {
		return (ScriptStore) connection.getService(ScriptStore.class);
	}

	/**
	 * The folder (or jar) of the schema scripts, the Location property, as a path of the system; empty when none.
	 */
	public String getScriptLocation() {
		String location = getValue("Location");
		return ConfigUtil.isNullOrEmpty(location) ? "" : ConfigUtil.resolvePath(location);
	}

	public String getScriptLocationPath() {
		return getScriptLocation();
	}

	/**
	 * The default of the Location property.
	 */
	public String getDefaultLocation() {
		PropertyTable table = EbayDriverInfo.getConnectionProperties();
		for (int i = 0; i < table.size(); i++) {
			if ("Location".equalsIgnoreCase(table.getRow(i).get("PropertyName"))) {
				return table.getRow(i).get("Default");
			}
		}
		return null;
	}

	/**
	 * The catalogs of the connection: its default one.
	 */
	public CatalogInfo[] getCatalogs() {
		return new CatalogInfo[] { new CatalogInfo(getCatalog(), null) };
	}

	/**
	 * The schemas of a catalog of the connection: its default one.
	 */
	public NameValueSet[] getSchemas(String catalog) {
		return new NameValueSet[] { new NameValueSet(catalog, getSchema(), null) };
	}

	public TableInfoList findTables(String catalog, String schema, String table) throws Exception {
		return connection.getTables(catalog, schema, table, null, null);
	}

	public TableInfo[] getTablesOfKind(String catalog, String schema, String table) throws Exception {
		return connection.getTables(catalog, schema, table, new String[] { "TABLE" }, null).toArray();
	}

	public TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
		return connection.getTables(catalog, schema, table, new String[] { "VIEW" }, null).toArray();
	}

	public void log(String message, int level) {
		connection.log(message, level);
	}

	public void log(Exception e, int level) {
		connection.reportError(e, level);
	}

	/**
	 * The locale values are written in: that of the CultureName setting (a language tag, such as en-US), else the
	 * default locale.
	 */
	public java.util.Locale getLocale() {
		String culture = connection.getNamedValue(DriverOption.CultureName, null);
		return ConfigUtil.isNullOrEmpty(culture) ? java.util.Locale.getDefault() : java.util.Locale.forLanguageTag(culture);
	}
}
