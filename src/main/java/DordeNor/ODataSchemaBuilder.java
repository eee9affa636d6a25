/*
 * Builds an external content type (.ect) catalog model XML for one OData table and appends it to
 * the request output. buildSchema reads the table properties, picks the entity's attribute list
 * from the current script frame or a named operation, and resolves a token that is embedded in the
 * service URL. It then writes the model header and calls five writers in a fixed order. All of
 * them append to the shared xml buffer and read the shared keyFields, settings and entityName.
 * writeCreateMethod opens the Identifiers and Methods sections and writeDeleteMethod closes every
 * open element, so their order cannot change. flushResponse or handleError then empties the buffer
 * into the response.
 */
package DordeNor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each write step appends to instance fields, so one instance holds the state of a single schema
 * build.
 */
public class ODataSchemaBuilder implements SchemaHandler {

	/**
	 * Table properties such as odata:title, odata:link and odata:limit; taken from the context on
	 * the first buildSchema call and kept afterwards.
	 */
	private ItemData odataProps = null;
	/**
	 * Accumulates the whole model text; flushResponse and handleError replace it with an empty
	 * buffer.
	 */
	private StringBuffer xml = new StringBuffer();
	/**
	 * Options parsed from odata:sharepoint, keyed by lower-cased name (for example
	 * targetapplicationid, authmode, comparisoncolumn).
	 */
	private Hashtable<String, String> settings = new Hashtable<String, String>();
	/**
	 * Supplies the ordered attribute list (ParamDef items) that every writer walks.
	 */
	private OperationInfo entityType = null;
	/**
	 * Maps key attribute names to their ParamDef; filled in buildSchema before any writer runs,
	 * and read by the identifier, key-URL and key-parameter loops.
	 */
	private Hashtable keyFields = new Hashtable();
	/**
	 * Set from odata:title; used in method names, entity URLs and type descriptor names.
	 */
	private String entityName = "";


	// SchemaHandler interface implementation.
	@Override
	public void beforeWrite(RequestContext context) throws ConfigException {
	}
	
	/**
	 * Discards any partly built model and writes a plain
	 * "rsb:ecode::<source>,rsb:emessage::<message>" pair instead. A failure inside flushResponse
	 * here propagates to the caller.
	 */
	@Override
	public void handleError(RequestContext context, ConfigException exception) throws ConfigException {
		xml = new StringBuffer();
		xml.append("rsb:ecode::" + exception.getSource()).append(",");
		xml.append("rsb:emessage::" + exception.getMessage());
		flushResponse(context);
	}

	@Override
	public void init(RequestContext context, ItemData item) throws ConfigException {
	}
	
	/**
	 * Steps run in order: validate the title, name the download file, find the attribute source,
	 * resolve the URL token, write the header and then the five methods. A ConfigException from
	 * the writers or from flushing is turned into error output by handleError instead of being
	 * rethrown.
	 */
	@Override
	public void buildSchema(RequestContext context) throws ConfigException {
		// Keeps props set by an earlier call instead of re-reading them from the context.
		if (odataProps == null) {
			odataProps = context.getItemData();
        }

		// A missing title stops the build before any XML is written, because the title names the
		// entity and every method.
		if (ConfigUtil.isBlank(odataProps.getValue("odata:title"))) {
			throw new ConfigException("GetSharePointSchema", "The table must have a table name.");
		}

        entityName = odataProps.getValue("odata:title");
        String fileName = "Example.ect";
        if (!ConfigUtil.isBlank(entityName)) {
            fileName = entityName + ".ect";
        }
        // Makes the response download as "<title>.ect"; for a title of Order the header is
        // "attachment; filename=Order.ect".
        if (context.findItem("_httpheaders") != null) {
            context.findItem("_httpheaders").setValue("Content-Disposition", "attachment; filename=" + fileName);
        }
        // The top script frame takes priority; the _opname lookup is used only when no frame is on
        // the stack.
        if (context.state.frames.size() > 0) {
            ScriptFrame frame = context.state.frames.peek();
            if (frame != null) {
                entityType = frame.getOperationInfo();
            }
        }
        else {
            String opName = odataProps.getValue("_opname", false);
            if (opName != null) {
                entityType = context.state.operations.get(opName);
            }
        }

        String tableName = "";
		String url = "";
		String odataapplicationname = "";

		// These are lookup keys into settings, not values; parseSettings lower-cases names so they
		// match.
		String odataconnectionsettingsid = "odataconnectionsettingsid";
		String targetapplicationid = "targetapplicationid";
		String authMode = "authmode";
		

		// Authentication token appended to the service URL.
        String authToken = null;
        // Lookups run in order and the first non-null result wins: the default key, the secondary
        // and tertiary keys, then the "@"-prefixed key, and finally an "@" segment of the settings
        // URL.
        UserInfo ui = SecurityContext.getCurrentUser();
		authToken = ui.getSettings().getSetting(AuthKeys.defaultAuthTokenKey);
		if (authToken == null) {
			authToken = ui.getSettings().findSetting(AuthKeys.secondaryAuthTokenKey);
		}
		if (authToken == null) {
			authToken = ui.getSettings().findSetting(AuthKeys.tertiaryAuthTokenKey);
		}
        if (authToken == null) {
            authToken = ui.getSettings().getSetting("@" + AuthKeys.authTokenKey);
        }
        if (authToken == null) {
            // Last fallback: pull the token out of an "@segment" in the URL path.
            authToken = extractApiVersion(ui.getSettings());
        }

		if (odataProps != null) {
			tableName = odataProps.getValue("odata:title");
			odataapplicationname = odataProps.getValue("odata:appname");

			// Settings must be parsed here, before the header is written, because the header and
			// ReadAll branch on them.
			if (!ConfigUtil.isBlank(odataProps.getValue("odata:sharepoint"))) {
				this.parseSettings(odataProps.getValue("odata:sharepoint"));
			}
			if (!ConfigUtil.isBlank(odataProps.getValue("odata:link"))) {
				url = odataProps.getValue("odata:link");
				// Trims everything after the last "api.rsc/", so "x/api.rsc/Orders" becomes
				// "x/api.rsc/". A link without that marker is kept whole.
				int idx = url.lastIndexOf("api.rsc/");
				if (idx > -1) {
					url = url.substring(0, idx) + "api.rsc/";
				}
				// Adds the token as a path segment: with token abc the URL becomes
				// "x/api.rsc/@abc/". A blank token ends the lookup chain without being added.
				if (!ConfigUtil.isBlank(authToken)) {
					url += "@" + authToken + "/";
				}
			}
		}

		// Values are inserted without XML escaping, so names and settings must not contain markup
		// characters.
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		xml.append("<Model xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" Name=\"" + odataapplicationname + " OData Schema\" xmlns=\"http://schemas.microsoft.com/windows/2007/BusinessDataCatalog\">\r\n");
		xml.append("  <LobSystems>\r\n");
		xml.append("    <LobSystem Name=\"").append(odataapplicationname).append("\" Type=\"OData\">\r\n");
		xml.append("      <Properties>\r\n");

		// Written only when the setting was supplied.
		if (settings.containsKey(odataconnectionsettingsid)) {
			xml.append("              <Property Name=\"ODataConnectionSettingsId\" Type=\"System.String\">" + settings.get(odataconnectionsettingsid) + "</Property>\r\n");
		}
		
		// The metadata URL is the service URL with "$metadata" appended, for example
		// "x/api.rsc/@abc/$metadata".
		xml.append("        <Property Name=\"ODataServiceMetadataUrl\" Type=\"System.String\">").append(url + "$metadata").append("</Property>\r\n");

		// Without an authmode setting both the metadata and the service properties fall back to
		// PassThrough; the same choice repeats at the instance level.
		if (settings.containsKey(authMode)) {
			xml.append("       <Property Name=\"ODataServiceMetadataAuthenticationMode\" Type=\"System.String\">" + settings.get(authMode) + "</Property>\r\n");
		} else {
			xml.append("       <Property Name=\"ODataServiceMetadataAuthenticationMode\" Type=\"System.String\">PassThrough</Property>\r\n");
		}
		xml.append("        <Property Name=\"ODataServicesVersion\" Type=\"System.String\">2.0</Property>\r\n");
		xml.append("        <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>\r\n");
		xml.append("      </Properties>\r\n");
		xml.append("      <AccessControlList>\r\n");
		xml.append("        <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("          <Right BdcRight=\"Edit\" />\r\n");
		xml.append("          <Right BdcRight=\"Execute\" />\r\n");
		xml.append("          <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("          <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("        </AccessControlEntry>\r\n");
		xml.append("      </AccessControlList>\r\n");
		xml.append("      <LobSystemInstances>\r\n");
		// The instance name is the application name and the table name joined by a space.
		xml.append("        <LobSystemInstance Name=\"" + odataapplicationname + " " + tableName + "\"> \r\n");
		xml.append("         <Properties>\r\n");

		// Both secure-store properties are written only when targetapplicationid is set.
		if (settings.containsKey(targetapplicationid)) {
			xml.append("          <Property Name=\"SsoApplicationId\" Type=\"System.String\">" + settings.get(targetapplicationid) + "</Property>\r\n");
			xml.append("          <Property Name=\"SsoProviderImplementation\" Type=\"System.String\">Microsoft.Office.SecureStoreService.Server.SecureStoreProvider, Microsoft.Office.SecureStoreService, Version=15.0.0.0, Culture=neutral, PublicKeyToken=71e9bce111e9429c</Property>\r\n");
		}

		xml.append("          <Property Name=\"ODataServiceUrl\" Type=\"System.String\">" + url + "</Property>\r\n");

		if (settings.containsKey(authMode)) {
			xml.append("          <Property Name=\"ODataServiceAuthenticationMode\" Type=\"System.String\">" + settings.get(authMode) + "</Property>\r\n");
		} else {
			xml.append("          <Property Name=\"ODataServiceAuthenticationMode\" Type=\"System.String\">PassThrough</Property>\r\n");
		}
		xml.append("          <Property Name=\"ODataFormat\" Type=\"System.String\">application/atom+xml</Property>\r\n");
		xml.append("          <Property Name=\"HttpHeaderSetAcceptLanguage\" Type=\"System.Boolean\">true</Property>\r\n");
		xml.append("          <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>\r\n");
		xml.append("         </Properties>\r\n");
		xml.append("        </LobSystemInstance>\r\n");
		xml.append("      </LobSystemInstances>\r\n");
		xml.append("      <Entities>\r\n");
		// Namespace reuses the model name "<appname> OData Schema"; EstimatedInstanceCount is a
		// fixed 2000.
		xml.append("        <Entity Name=\"" + tableName + "\" DefaultDisplayName=\"" + tableName + "\" Namespace=\"" + odataapplicationname + " OData Schema\" Version=\"1.0.0.0\" EstimatedInstanceCount=\"2000\">\r\n");
		xml.append("          <Properties>\r\n");
		xml.append("            <Property Name=\"ExcludeFromOfflineClientForList\" Type=\"System.String\">false</Property>\r\n");
		xml.append("          </Properties>\r\n");
		xml.append("          <AccessControlList>\r\n");
		xml.append("            <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("              <Right BdcRight=\"Edit\" />\r\n");
		xml.append("              <Right BdcRight=\"Execute\" />\r\n");
		xml.append("              <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("              <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("            </AccessControlEntry>\r\n");
		xml.append("          </AccessControlList>\r\n");

		int i = 0;
		try {
			// Collects key attributes first, because writeCreateMethod emits Identifiers from
			// keyFields before any method.
			for (i = 0; i < entityType.attributes.size(); i++) {
				ParamDef param = (ParamDef)entityType.attributes.elementAt(i);
				if (param.key) {
					keyFields.put(param.name, param);
				}
			}

			// Order is required. Create opens Identifiers and Methods, and Delete closes Methods
			// through Model, so moving either breaks nesting.
			writeCreateMethod();
			writeReadSpecificMethod();
			writeReadAllMethod();
			writeUpdateMethod();
			writeDeleteMethod();

			flushResponse(context);
		} catch (ConfigException cex) {
			handleError(context, cex);
		}
	} 

    private String extractApiVersion(ServiceUrl serviceUrl) {
        String apiVersion = null;
        String sUrl = serviceUrl.getUrl();
        String baseUrl = serviceUrl.getBaseUrl();
        // Takes the part of the URL after the base, so segments inside the base are never
        // inspected.
        String relUrl = sUrl.substring(baseUrl.length());
        // A relative part of zero or one character cannot hold an "@" segment with content.
        if (relUrl.length() > 1) {
            String[] rels = relUrl.split("/");
            for (String rel : rels) {
                if (rel.startsWith("@") && rel.length() > 1) {
                    return rel.substring(1);
                }
            }
        }
        return apiVersion;
    }

	/**
	 * Turns a comma list such as "authmode:Windows,targetapplicationid:App1" into settings
	 * entries.
	 */
	private void parseSettings(String attrSettings) {
		String[] sttings = ConfigUtil.split(attrSettings, true, ",");
		for(int p = 0; p < sttings.length; p++) {
			// Splits on the last colon, so "a:b:c" gives name "a:b" and value "c"; each entry is
			// expected to contain a colon.
			int pos = sttings[p].lastIndexOf(":");
			String name = sttings[p].substring(0, pos);
			String value = sttings[p].substring(pos + 1);
			if (!ConfigUtil.isBlank(name) && !ConfigUtil.isBlank(value)) {
				// An entry with a blank name or value is skipped; a repeated name keeps the last
				// value.
				settings.put(name.toLowerCase(), value);
			}
		}
	}

	/**
	 * Writes the Finder method. A limit parameter always feeds "$top", and an optional comparison
	 * filter feeds "$filter" when comparisoncolumn is set.
	 */
	private void writeReadAllMethod() throws ConfigException {
        String type = entityName + "s";
        String limitName = "Limit" + type;
        // For entity Order this gives "Order?$top=@LimitOrders"; the runtime substitutes the
        // @LimitOrders parameter value.
        String entityUrl = entityName + "?$top=@" + limitName;
        String defaultLimit = "500";
        
        String comparisonColumnSetting = "comparisoncolumn";
        String comparisonOperationSetting = "comparisonoperation";
        String comparisonValueSetting = "comparisonvalue";
        String comparisonOperator = "";
        String comparisonColumn = "";
        String comparisonValue = "";
        int hasComparison = 0;

        // If the limit was explicitly set on the Table settings, then use this value instead of the default.		
        if (!ConfigUtil.isBlank(odataProps.getValue("odata:limit"))) {
            defaultLimit = odataProps.getValue("odata:limit");
        }

		if (settings.containsKey(comparisonValueSetting)) {
			comparisonValue = settings.get(comparisonValueSetting);
		}

		// A comparison column without comparisonoperation fails the whole build through
		// buildSchema's catch.
		if (settings.containsKey(comparisonColumnSetting)) {
			if (settings.containsKey(comparisonOperationSetting)) {
				comparisonOperator = settings.get(comparisonOperationSetting);
			} else {
				throw new ConfigException("GetSharePointSchema", "ComparisonOperation is required.");
			}

			comparisonColumn = settings.get(comparisonColumnSetting);
			// "&amp;" is the XML-escaped "&" because the URL is written as element text; the
			// result reads "Order?$top=@LimitOrders&$filter=@Comparison".
			entityUrl += "&amp;$filter=@Comparison";	
			hasComparison = 1;
		}

		xml.append("            <Method Name=\"ReadAll").append(entityName).append("\" DefaultDisplayName=\"Read All ").append(entityName).append("\" IsStatic=\"false\">\r\n");
		xml.append("              <Properties>\r\n");
		xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(entityUrl).append("</Property>\r\n");
		xml.append("              </Properties>\r\n");
		xml.append("              <AccessControlList>\r\n");
		xml.append("                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                </AccessControlEntry>\r\n");
		xml.append("              </AccessControlList>\r\n");
		xml.append("              <FilterDescriptors>\r\n");
		xml.append("                <FilterDescriptor Name=\"LimitFilter\" DefaultDisplayName=\"LimitFilter\" Type=\"Limit\"/>\r\n");


		// The filter descriptor and the @Comparison parameter below are both written only when
		// hasComparison is 1, so they appear or are left out together.
		if (hasComparison == 1) {
			xml.append("                <FilterDescriptor Name=\"ComparisonFilter\" DefaultDisplayName=\"ComparisonFilter\" Type=\"Comparison\" FilterField=\"" + comparisonColumn + "\">\r\n");
			xml.append("                  <Properties>\r\n");
			xml.append("                    <Property Name=\"Comparator\" Type=\"System.String\">Equals</Property>\r\n");
			xml.append("                  </Properties>\r\n");
			xml.append("                </FilterDescriptor>\r\n");
		}

		xml.append("              </FilterDescriptors>\r\n");
		xml.append("              <Parameters>\r\n");

		// Parameter and descriptor names must match the @LimitOrders placeholder in the entity
		// URL.
		xml.append("                <Parameter Name=\"@" + limitName + "\" Direction=\"In\">\r\n");
		xml.append("                  <TypeDescriptor Name=\"" + limitName + "\" DefaultDisplayName=\"" + limitName + "\" TypeName=\"System.Int32\" AssociatedFilter=\"LimitFilter\">\r\n");
		xml.append("                    <Properties>\r\n");
		xml.append("                      <Property Name=\"LogicalOperatorWithPrevious\" Type=\"System.String\">None</Property>\r\n");
		xml.append("                      <Property Name=\"Order\" Type=\"System.String\">0</Property>\r\n");
		xml.append("                    </Properties>\r\n");
		xml.append("                    <DefaultValues>\r\n");
		// The default limit is 500 unless odata:limit overrides it.
		xml.append("                      <DefaultValue MethodInstanceName=\"ReadAll" + entityName + "\" Type=\"System.Int32\">" + defaultLimit + "</DefaultValue>\r\n");
		xml.append("                    </DefaultValues>\r\n");
		xml.append("                  </TypeDescriptor>\r\n");
		xml.append("                </Parameter>\r\n");


		if (hasComparison == 1) {
			xml.append("                <Parameter Name=\"@Comparison\" Direction=\"In\">\r\n");
			xml.append("                  <TypeDescriptor Name=\"Comparison\" DefaultDisplayName=\"Comparison\" TypeName=\"System.String\" AssociatedFilter=\"ComparisonFilter\">\r\n");
			xml.append("                    <Properties>\r\n");

			// Maps the operator to its OData keyword, for example ">=" with column Age gives "Age
			// ge '@Comparison'". The value is always quoted as a string.
			if (comparisonOperator.equals("=")) {
				xml.append("                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparisonColumn + " eq '@Comparison'</Property>\r\n");
			} else if (comparisonOperator.equals("!=")) {
				xml.append("                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparisonColumn + " ne '@Comparison'</Property>\r\n");
			} else if (comparisonOperator.equals(">")) {
				xml.append("                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparisonColumn + " gt '@Comparison'</Property>\r\n");
			} else if (comparisonOperator.equals(">=")) {
				xml.append("                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparisonColumn + " ge '@Comparison'</Property>\r\n");
			} else if (comparisonOperator.equals("<")) {
				xml.append("                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparisonColumn + " lt '@Comparison'</Property>\r\n");
			} else if (comparisonOperator.equals("<=")) {
				xml.append("                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparisonColumn + " le '@Comparison'</Property>\r\n");
			} else {
				xml.append("                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparisonColumn + " eq '@Comparison'</Property>\r\n");
			}

			xml.append("                      <Property Name=\"LogicalOperatorWithPrevious\" Type=\"System.String\">And</Property>\r\n");
			xml.append("                      <Property Name=\"Order\" Type=\"System.String\">0</Property>\r\n");
			xml.append("                    </Properties>\r\n");
			xml.append("                    <DefaultValues>\r\n");
			// The default comparison value comes from the comparisonvalue setting, or an empty
			// string when it is absent.
			xml.append("                      <DefaultValue MethodInstanceName=\"ReadAll" + entityName + "\" Type=\"System.String\">" + comparisonValue + "</DefaultValue>\r\n");
			xml.append("                    </DefaultValues>\r\n");
			xml.append("                  </TypeDescriptor>\r\n");
			xml.append("                </Parameter>\r\n");
		}

		// The return is a collection named by the plural form, for example Orders, whose element
		// descriptor is the entity and holds one child per attribute.
		xml.append("                <Parameter Name=\"@" + type + "\" Direction=\"Return\">\r\n");
		xml.append("                  <TypeDescriptor Name=\"" + type + "\" DefaultDisplayName=\"" + type + "\" TypeName=\"Microsoft.BusinessData.Runtime.IDynamicTypeEnumerator\"  IsCollection=\"true\">\r\n");
		xml.append("                    <TypeDescriptors>\r\n");
		xml.append("                      <TypeDescriptor Name=\"" + entityName + "\" DefaultDisplayName=\"" + entityName + "\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">\r\n");
		xml.append("                        <TypeDescriptors>\r\n");

		writeTypeDescriptors();

		xml.append("                        </TypeDescriptors>\r\n");
		xml.append("                      </TypeDescriptor>\r\n");
		xml.append("                    </TypeDescriptors>\r\n");
		xml.append("                  </TypeDescriptor>\r\n");
		xml.append("                </Parameter>\r\n");
		xml.append("              </Parameters>\r\n");
		xml.append("              <MethodInstances>\r\n");
		// Default Finder, so this read-all method is the entity's default listing method.
		xml.append("                <MethodInstance Name=\"ReadAll" + entityName + "\" Type=\"Finder\" Default=\"true\" ReturnParameterName=\"@" + type + "\" ReturnTypeDescriptorPath=\"" + type + "\">\r\n");
		xml.append("                  <AccessControlList>\r\n");
		xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                    </AccessControlEntry>\r\n");
		xml.append("                  </AccessControlList>\r\n");
		xml.append("                </MethodInstance>\r\n");
		xml.append("              </MethodInstances>\r\n");
		xml.append("            </Method>\r\n");
	}	

	/**
	 * Writes the Deleter method keyed by all identifiers, then closes Methods, Entity, Entities,
	 * LobSystem, LobSystems and Model. That is why it must run last.
	 */
	private void writeDeleteMethod() throws ConfigException {


		xml.append("            <Method Name=\"Delete").append(entityName).append("\" DefaultDisplayName=\"Delete ").append(entityName).append("\" IsStatic=\"false\">\r\n");
		xml.append("              <Properties>\r\n");

		String keys = "";
		String key = "";
		// Builds the key predicate; keys Id and Code give "Id='@Id', Code='@Code'" in Hashtable
		// order, not attribute order. With no key fields it stays empty and the URL becomes
		// "/Order()".
		Enumeration e = keyFields.keys();			
		while (e.hasMoreElements()) {  
			key = (String)e.nextElement();
			if (keys.length() > 0) {
				keys += ", ";
			}
			keys += key + "='@" + key + "'";
		}

		xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(entityName).append("(" + keys + ")</Property>\r\n");
		xml.append("              </Properties>\r\n");
		xml.append("              <AccessControlList>\r\n");
		xml.append("                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                </AccessControlEntry>\r\n");
		xml.append("              </AccessControlList>\r\n");
		xml.append("              <Parameters>\r\n");

		// A fresh enumeration of the unchanged table gives parameters in the same order as the URL
		// keys above.
		e = keyFields.keys();
		while (e.hasMoreElements()) {  
			key = (String)e.nextElement();
			xml.append("                <Parameter Name=\"@" + key + "\" Direction=\"In\">\r\n");
			// Each key parameter carries IdentifierName so the runtime binds it to the entity
			// identifier.
			xml.append("                  <TypeDescriptor Name=\"" + key + "\" DefaultDisplayName=\"" + key + "\" TypeName=\"" + toSchemaType((ParamDef)keyFields.get(key)) + "\" IdentifierName=\"" + key + "\" />\r\n");
			xml.append("                </Parameter>\r\n");

		}

		xml.append("              </Parameters>\r\n");
		xml.append("              <MethodInstances>\r\n");
		xml.append("                <MethodInstance Name=\"Delete" + entityName + "\" Type=\"Deleter\">\r\n");
		xml.append("                  <AccessControlList>\r\n");
		xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                    </AccessControlEntry>\r\n");
		xml.append("                  </AccessControlList>\r\n");
		xml.append("                </MethodInstance>\r\n");
		xml.append("              </MethodInstances>\r\n");
		xml.append("            </Method>\r\n");

		xml.append("          </Methods>\r\n");
		xml.append("        </Entity>\r\n");
		xml.append("      </Entities>\r\n");
		xml.append("    </LobSystem>\r\n");
		xml.append("  </LobSystems>\r\n");
		xml.append("</Model>\r\n");

	}

	/**
	 * Writes the Updater method: the same key URL as Delete, every attribute as an input marked
	 * UpdaterField, and no return parameter.
	 */
	private void writeUpdateMethod() throws ConfigException {

		String updaterField = "UpdaterField";

		xml.append("            <Method Name=\"Update").append(entityName).append("\" DefaultDisplayName=\"Update ").append(entityName).append("\" IsStatic=\"false\">\r\n");
		xml.append("              <Properties>\r\n");

		String keys = "";
		String key = "";
		Enumeration e = keyFields.keys();			
		while (e.hasMoreElements()) {  
			key = (String)e.nextElement();
			if (keys.length() > 0) {
				keys += ", ";
			}
			keys += key + "='@" + key + "'";
		}

		xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(entityName).append("(" + keys + ")</Property>\r\n");
		xml.append("              </Properties>\r\n");
		xml.append("              <AccessControlList>\r\n");
		xml.append("                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                </AccessControlEntry>\r\n");
		xml.append("              </AccessControlList>\r\n");
		xml.append("              <Parameters>\r\n");
		// Every attribute becomes an input, key attributes included, each tagged
		// UpdaterField="true".
		writeParameters(updaterField);
		xml.append("              </Parameters>\r\n");
		xml.append("              <MethodInstances>\r\n");
		xml.append("                <MethodInstance Name=\"Update" + entityName + "\" Type=\"Updater\">\r\n");
		xml.append("                  <AccessControlList>\r\n");
		xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                    </AccessControlEntry>\r\n");
		xml.append("                  </AccessControlList>\r\n");
		xml.append("                </MethodInstance>\r\n");
		xml.append("              </MethodInstances>\r\n");
		xml.append("            </Method>\r\n");
	}

	/**
	 * Writes the default SpecificFinder that reads one entity by its keys and returns its full
	 * attribute set.
	 */
	private void writeReadSpecificMethod() throws ConfigException {

		xml.append("            <Method Name=\"ReadSpecific").append(entityName).append("\" DefaultDisplayName=\"Read Specific ").append(entityName).append("\" IsStatic=\"false\">\r\n");

		// Builds the same "key='@key'" list as Update and Delete, so all three address one entity
		// the same way.
		String keys = "";
		String key = "";
		Enumeration e = keyFields.keys();			
		while (e.hasMoreElements()) {  
			key = (String)e.nextElement();
			if (keys.length() > 0) {
				keys += ", ";
			}
			keys += key + "='@" + key + "'";
		}

		xml.append("              <Properties>\r\n");
		xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(entityName).append("(" + keys + ")</Property>\r\n");
		xml.append("              </Properties>\r\n");
		xml.append("              <AccessControlList>\r\n");
		xml.append("                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                </AccessControlEntry>\r\n");
		xml.append("              </AccessControlList>\r\n");
		xml.append("              <Parameters>\r\n");

		e = keyFields.keys();
		while (e.hasMoreElements()) {  
			key = (String)e.nextElement();
			xml.append("                <Parameter Name=\"@" + key + "\" Direction=\"In\">\r\n");
			xml.append("                  <TypeDescriptor Name=\"" + key + "\" DefaultDisplayName=\"" + key + "\" TypeName=\"" + toSchemaType((ParamDef)keyFields.get(key)) + "\" IdentifierName=\"" + key + "\"/>\r\n");
			xml.append("                </Parameter>\r\n");
		}

		// The return descriptor is named after the entity, matching ReturnTypeDescriptorPath
		// below.
		xml.append("                <Parameter Name=\"@" + entityName + "\" Direction=\"Return\">\r\n");
		xml.append("                  <TypeDescriptor Name=\"" + entityName + "\" DefaultDisplayName=\"" + entityName + "\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">\r\n");
		xml.append("                    <TypeDescriptors>\r\n");

		writeTypeDescriptors();

		xml.append("                    </TypeDescriptors>\r\n");
		xml.append("                  </TypeDescriptor>\r\n");
		xml.append("                </Parameter>\r\n");
		xml.append("              </Parameters>\r\n");
		xml.append("              <MethodInstances>\r\n");
		xml.append("                <MethodInstance Name=\"ReadSpecific" + entityName + "\" Type=\"SpecificFinder\" Default=\"true\" ReturnParameterName=\"@" + entityName + "\" ReturnTypeDescriptorPath=\"" + entityName + "\">\r\n");
		xml.append("                  <AccessControlList>\r\n");
		xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                    </AccessControlEntry>\r\n");
		xml.append("                  </AccessControlList>\r\n");
		xml.append("                </MethodInstance>\r\n");
		xml.append("              </MethodInstances>\r\n");
		xml.append("            </Method>\r\n");

	}

	/**
	 * Opens the entity's Identifiers and Methods sections, then writes the Creator method that
	 * posts to "/<entity>" and returns the created entity.
	 */
	private void writeCreateMethod() throws ConfigException {

		String createName = "Create" + entityName;
		String creatorField = "CreatorField";

		// One Identifier per key field; an entity with no key attributes gets an empty Identifiers
		// element.
		xml.append("          <Identifiers>\r\n");

		String key = "";
		Enumeration e = keyFields.keys();			
		while (e.hasMoreElements()) {  
			key = (String)e.nextElement();
			xml.append("            <Identifier Name=\"" + key + "\" TypeName=\"" + toSchemaType((ParamDef)keyFields.get(key)) + "\" />\r\n");
		}
		xml.append("          </Identifiers>\r\n");
		// Methods stays open here and is closed only at the end of writeDeleteMethod.
		xml.append("          <Methods>\r\n");

		xml.append("            <Method Name=\"Create").append(entityName).append("\" DefaultDisplayName=\"Create ").append(entityName).append("\" IsStatic=\"false\">\r\n");
		xml.append("              <Properties>\r\n");
		xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(entityName).append("</Property>\r\n");
		xml.append("              </Properties>\r\n");
		xml.append("              <AccessControlList>\r\n");
		xml.append("                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                </AccessControlEntry>\r\n");
		xml.append("              </AccessControlList>\r\n");
		xml.append("              <Parameters>\r\n");
		// Each attribute is an input tagged CreatorField="true"; keys also carry IdentifierName.
		writeParameters(creatorField);
		// The return parameter is named Create<entity>, for example @CreateOrder, matching the
		// MethodInstance return path.
		xml.append("                <Parameter Name=\"@").append(createName).append("\" Direction=\"Return\">\r\n");
		xml.append("                  <TypeDescriptor Name=\"").append(createName).append("\" DefaultDisplayName=\"").append(createName).append("\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">\r\n");
		xml.append("                    <TypeDescriptors>\r\n");

		writeTypeDescriptors();

		xml.append("                    </TypeDescriptors>\r\n");
		xml.append("                  </TypeDescriptor>\r\n");
		xml.append("                </Parameter>\r\n");

		xml.append("              </Parameters>\r\n");
		xml.append("              <MethodInstances>\r\n");
		xml.append("                <MethodInstance Name=\"").append(createName).append("\" Type=\"Creator\" ReturnParameterName=\"@").append(createName).append("\" ReturnTypeDescriptorPath=\"").append(createName).append("\">\r\n");
		xml.append("                  <AccessControlList>\r\n");
		xml.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
		xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
		xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
		xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
		xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
		xml.append("                    </AccessControlEntry>\r\n");
		xml.append("                  </AccessControlList>\r\n");
		xml.append("                </MethodInstance>\r\n");
		xml.append("              </MethodInstances>\r\n");
		xml.append("            </Method>\r\n");


	}


	/**
	 * Writes one input Parameter per attribute, in attribute order. otherProperty becomes an
	 * attribute set to true, such as UpdaterField="true".
	 */
	private void writeParameters(String otherProperty) {

		for (int i = 0; i < entityType.attributes.size(); i++) {
			ParamDef param = (ParamDef)entityType.attributes.get(i);
			String name = param.name;					
			String type = param.dataType;
			type = toSchemaType(param);			

			xml.append("                <Parameter Name=\"@").append(name).append("\" Direction=\"In\">\r\n");
			// Key attributes get IdentifierName so identifier values bind to them, for example
			// IdentifierName="Id".
			xml.append("                  <TypeDescriptor Name=\"").append(name).append("\" DefaultDisplayName=\"").append(name).append("\" TypeName=\"").append(type).append("\" ").append(param.key ? "IdentifierName=\"" + param.name + "\" " : "").append(otherProperty).append("=\"true\">\r\n");

			// The date check compares the raw dataType case-sensitively, while toSchemaType
			// ignores case; "DateTime" is typed System.DateTime but gets no UTC interpretation
			// here.
			if (param.dataType.equals("datetime") || param.dataType.equals("date")) {
				xml.append("                    <Interpretation>\r\n");
				xml.append("                      <NormalizeDateTime LobDateTimeMode=\"UTC\"/>\r\n");
				xml.append("                    </Interpretation>\r\n");					
			} 
			xml.append("                  </TypeDescriptor>\r\n");
			xml.append("                </Parameter>\r\n");
		} 
	}

	/**
	 * Writes one child TypeDescriptor per attribute; it is shared by the Create return, the
	 * ReadSpecific return and the ReadAll element.
	 */
	private void writeTypeDescriptors() {
		for (int i = 0; i < entityType.attributes.size(); i++) {
			ParamDef param = (ParamDef)entityType.attributes.get(i);
			String name = param.name;
			String type = param.dataType;

			type = toSchemaType(param);

			// Date attributes get UTC normalization and no IdentifierName, even when they are
			// keys.
			if (param.dataType.equals("datetime") || param.dataType.equals("date")) {
				xml.append("                      <TypeDescriptor Name=\"").append(name).append("\"").append(" DefaultDisplayName=\"").append(name).append("\" TypeName=\"").append(type).append("\">\r\n");
				xml.append("                        <Interpretation>\r\n");
				xml.append("                          <NormalizeDateTime LobDateTimeMode=\"UTC\"/>\r\n");
				xml.append("                        </Interpretation>\r\n");					
				xml.append("                      </TypeDescriptor>\r\n");				
			} else {
				// Non-date keys are marked as identifiers and ReadOnly; other fields get a plain
				// descriptor.
				if (param.key) {
					xml.append("                      <TypeDescriptor Name=\"").append(name).append("\" DefaultDisplayName=\"").append(name).append("\" TypeName=\"").append(type).append("\" IdentifierName=\"").append(name).append("\" ReadOnly=\"true\"").append(" ></TypeDescriptor>\r\n");
				} else {
					xml.append("                      <TypeDescriptor Name=\"").append(name).append("\" DefaultDisplayName=\"").append(name).append("\" TypeName=\"").append(type).append("\"></TypeDescriptor>\r\n");
				}				
			}
		} 	

	}

    /**
     * Moves the buffer into context.output, if present, and resets it either way, so nothing is
     * written twice.
     */
    private void flushResponse(RequestContext context)
            throws ConfigException {

        try
        {
            if (context.output != null)
            {
                context.output.append(xml);
            }
            xml = new StringBuffer();
        }
        catch (Exception ex) {
            // Any append failure is rethrown as a ConfigException with the cause's message
            // appended.
            throw new ConfigException("rsb:console_repsonse", "Unable to write ect to the response.The write failed because of the following error." + ApplicationException.messageOf(ex));
        }

    }


	/**
	 * Maps a dataType to a catalog type name, ignoring case: "Int" or "integer" become
	 * System.Int32, and unknown names such as "text" become System.String.
	 */
	private String toSchemaType(ParamDef param) {

		String type = param.dataType;

		// A blank dataType skips the mapping and keeps the raw value.
		if (!ConfigUtil.isBlank(type)) {
			String lower = type.toLowerCase();
			if (lower.equals("int") || lower.equals("integer")) {
				type = "System.Int32";
			} else if (lower.equals("long")) {
				type = "System.Int64";
			} else if (lower.equals("decimal")) {
				type = "System.Decimal";
			} else if (lower.equals("boolean") || lower.equals("bool")) {
				type = "System.Boolean";
			} else if (lower.equals("double")) {
				type = "System.Double";
			} else if (lower.equals("datetime") || lower.equals("date")) {
				type = "System.DateTime";
			} else {
				type = "System.String";
			}
		}
		// A nullable non-key value type is wrapped, so a nullable int becomes
		// "System.Nullable`1[System.Int32]". Keys and strings are never wrapped.
		if (!param.key && param.nullable && !type.equals("System.String")) {
			type = "System.Nullable`1[" + type + "]";
		}
		return type;
	}
}
