/*
 * Turns a parsed SQL statement into eBay API request data. initialize binds the request context,
 * loads the connection string into its settings, configures the connection and, for non-EXEC
 * queries, records the table name. prepareStatement converts the query through SqlToEbayConverter
 * using that table's metadata. buildRequestXml writes the request parameters into the XML request
 * body, and setRepeatElementPaths stores the XPaths of the row and error elements in the settings.
 * initialize has to run first, because the other methods read the settings and query fields it
 * sets.
 */
package DordeNor;

import java.util.ArrayList;

public class ApiRequestBuilder {
	
	public static String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.fffZ";	
	
	public static final String POSTNAME_KEY = "other:postname";
	
	protected ConfigSource settings = null;
	protected Request2 connection = null;
	protected Request3 context = null;
	protected SqlToEbayConverter statement = null;
	protected Statement2 query = null;
	protected TableMeta table = null;

	protected void initialize(Request3 context) throws ConfigException {
		this.context = context;
		
		// Load settings from config string
		settings = context.getSettings();
		ConfigUtil.loadSettings(context.getConnectionString(), settings, false);
		
		// Get current connection
		connection = (Request2)context.getObject("connection");
		ConnectionConfigurer.configure(context, settings, connection);
		
		query = ((Statement2)this.context.getObject("query")); 
		// EXEC statements are skipped here, so tablename is set only for queries that read from a
		// table source.
		if (query != null && query.getStatementType() != StatementType.EXEC) {
			settings.set("tablename", query.getTableSource().getTable().getName());
		}
	}
	
	protected void prepareStatement() throws ConfigException {
		// The statement must name a table, because the converter needs that table's metadata
		// before it parses.
		if (query != null && query.getTableSource() != null && query.getTableSource().getTable() != null) {
			statement = new SqlToEbayConverter();
			table = ItemCollector.findTable(context, query.getTableSource().getTable().getName());
			statement.setMetadata(table);
			statement.parse(query);
		} 
		else {
			throw DriverMessages.createException("500", "The SQL statement must not be empty.", new Object[0]);
		}
	}
	
	  public String buildRequestXml(ConfigSource settings, ArrayList<SqlToEbayConverter.RequestParam> requestParams) throws ConfigException {
		    // UseOAuth is read from the settings that initialize stored, while callname,
		    // accesstoken and BaseUrlType come from the settings argument.
		    boolean useOAuth = ConfigUtil.toBoolean(this.settings.get("UseOAuth"), false);
		    String callname = settings.get("callname");
		    String accessToken = settings.get("accesstoken");
		    String baseUrlType = settings.get("BaseUrlType");
		    String requestTag = "";
		    XmlRequestWriter requestBuilder = new XmlRequestWriter();
		    
		    // BaseUrlType must be present, since equals is called on it directly.
		    if (baseUrlType.equals("FeedbackApiUrl")) {
		      requestTag = callname + "Request";
		      requestBuilder.setValue(requestTag + "@xmlns", "http://www.ebay.com/marketplace/services");
		    }
		    else if ((baseUrlType.equals("MerchandisingApiUrl")) || 
		    	(baseUrlType.equals("BulkDataApiUrl")) || 
		    	(baseUrlType.equals("FileTransferApiUrl"))) {
		    	
		      requestTag = callname + "Request";
		      requestBuilder.setValue(requestTag + "@xmlns", "http://www.ebay.com/marketplace/services");
		    }
		    else {
		      requestTag = callname + "Request";
		      requestBuilder.setValue(requestTag + "@xmlns", "urn:ebay:apis:eBLBaseComponents");
		      
		      if (!useOAuth) {
		        // Only GetSessionID and FetchToken may go without a token when OAuth is off.
		        if (ConfigUtil.isNullOrEmpty(accessToken) && !ConfigUtil.equalsIgnoreCase(callname, "GetSessionID") && !ConfigUtil.equalsIgnoreCase(callname, "FetchToken")) {
		          throw DriverMessages.createException("500", "OAuthAccessToken token must not have null value. Please either specify it in the connection string or set InitiateOAuth to 'GETANDREFRESH' to let the driver get a valid token from the server.", new Object[0]);
		        }
		        
		        requestBuilder.setValue(requestTag + "/RequesterCredentials/eBayAuthToken", accessToken);
		      }
		    }
		    
		    int outputSelectorIndex = 0;
		    for (int i = 0; i < requestParams.size(); i++) {
		      SqlToEbayConverter.RequestParam param = requestParams.get(i);
		      // A comma list such as "A,B" becomes OrderIDArray/OrderID[0]=A and OrderID[1]=B. A
		      // single value is written without an index.
		      if (ConfigUtil.equalsIgnoreCase(param.paramName, "OrderId")) {
		        if (param.value.contains(",")) {
		          String[] orderIds = ConfigUtil.split(param.value, ",");
		          for (int k = 0; k < orderIds.length; k++)
		            requestBuilder.setValue(requestTag + "/OrderIDArray/OrderID[" + k + "]", orderIds[k], false);
		        }
		        else {
		          requestBuilder.setValue(requestTag + "/OrderIDArray/OrderID", param.value, false);
		        }
		      }
		      else {
		        // Any parameter whose name contains "Output" is renamed in place to
		        // OutputSelector[n], with n counting from 0. This changes the caller's
		        // RequestParam objects.
		        if (param.paramName.contains("Output")) {
		          param.paramName = ("OutputSelector[" + outputSelectorIndex + "]");
		          outputSelectorIndex += 1;
		        }
		        requestBuilder.setValue(requestTag + "/" + param.paramName, param.value, false);
		      }
		    }
		    
		    return requestBuilder.toString();
		  }
	  
	  
	  public void setRepeatElementPaths(String callname, String apiCall)
			    throws ConfigException
			  {
			    // Missing relativexpath or elementMap settings count as empty strings, so the
			    // concatenations below never include "null".
			    String relativexpath = this.settings.get("relativexpath") == null ? "" : this.settings.get("relativexpath");
			    String elementMap = this.settings.get("elementMap") == null ? "" : this.settings.get("elementMap");
			    
			    String repeatElementXPath = "";String errorRepeatElement = "";
			    if ((ConfigUtil.equalsIgnoreCase(apiCall, "itemlisting")) || (ConfigUtil.equalsIgnoreCase(apiCall, "itemvariations")))
			    {
			      // The query must be set for item listing calls. For callname GetItem with
			      // apiCall itemlisting and a SELECT, rows come from "/GetItemResponse/Item" and
			      // errors from "/GetItemResponse/Errors".
			      if (this.query.getStatementType() == StatementType.SELECT)
			      {
			        if ((ConfigUtil.equalsIgnoreCase(callname, "GetItem")) && (!ConfigUtil.equalsIgnoreCase(apiCall, "itemvariations")))
			        {
			          repeatElementXPath = "/" + callname + "Response/Item";
			        } else {
			          repeatElementXPath = elementMap + relativexpath;
			        }
			      } else
			        repeatElementXPath = "/" + callname + "Response/";
			      errorRepeatElement = "/" + callname + "Response/Errors";
			    }
			    else {
			      if ((ConfigUtil.equalsIgnoreCase(apiCall, "MostWatchedItems")) || 
			        (ConfigUtil.equalsIgnoreCase(apiCall, "TopSellingProducts")))
			      {
			        // These two calls report errors under errorMessage/error, and all other calls
			        // report them under Errors, relative to elementMap.
			        errorRepeatElement = elementMap + "errorMessage/error";
			      } else {
			        errorRepeatElement = elementMap + "Errors";
			      }
			      repeatElementXPath = elementMap + relativexpath;
			    }
			    
			    this.settings.set("repeatelementxpath", repeatElementXPath);
			    this.settings.set("errorrepeatelement", errorRepeatElement);
			  }
}
