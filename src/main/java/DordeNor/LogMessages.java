/*
 * Log message templates. Each constant's text is both its lookup key and its default wording.
 * localize maps a key to a display template, and format passes the singleton and arguments to
 * MessageFormatter. Most keys map to themselves. Some map to the same text with a leading or
 * trailing space added, and two map to different wording. Keys not in the map come back unchanged,
 * so they still print their own text.
 */
package DordeNor;

import java.util.Hashtable;

public class LogMessages  implements Localizer {
	//Execute Messages
	public static final String PAGE_SUCCESS = "Page successful: {0} results ({1} ms).";
	/**
	 * {0}, {1} and so on are positional placeholders that MessageFormatter fills from format's
	 * arguments.
	 */
	public static final String SUCCESS_RESULTS = "Success: {0} results ({1} ms).";
	public static final String SUCCESS_TIME = "Success: ({0} ms).";
	public static final String NEXT_PAGE = "NextPage: [{0}].";
	public static final String EXECUTED_QUERY = "Executed query: [{0}].";
	public static final String EXECUTING_QUERY = "Executing query: [{0}].";
	public static final String MODE_SCHEMA_ONLY = "Mode: [Schema Only].";
	public static final String CACHE_ROWS_UPDATED = "Cache: {0} rows inserted or updated.";
    
	//CONNECTION Messages
	public static final String CONNECTION_OPENED = "Opened {0} connection. Version: {1}.";
    /**
     * Editing any constant's text also changes its map key. Its entry in the constructor uses the
     * constant and so stays matched.
     */
    public static final String EDITION = "Edition: [{0}].";
    public static final String CONNECTION_STRING = "Connection String: {0}";
    public static final String CONNECTION_CLOSED = "Closed {0} connection.";
    
	//SCHEMA Messages
	public static final String EXECUTED_CATALOG_QUERY = "Executed catalog query,";
	/**
	 * EXECUTING_CATALOG_QUERY and EXECUTED_CATALOG_QUERY take no arguments.
	 */
	public static final String EXECUTING_CATALOG_QUERY = "Executing catalog query.";
	public static final String EXECUTED_SCHEMA_QUERY = "Executed schema query: [{0}],";
	public static final String EXECUTING_SCHEMA_QUERY = "Executing schema query: [{0}].";
	public static final String EXECUTED_TABLE_SCHEMA_QUERY = "Executed table schema query: Table: [{0}],";
	public static final String EXECUTING_TABLE_SCHEMA_QUERY = "Executing table schema query: [{0}].";
	public static final String EXECUTED_VIEW_SCHEMA_QUERY = "Executed view schema query: [{0}],";
	public static final String EXECUTING_VIEW_SCHEMA_QUERY = "Executing view schema query: [{0}].";
	public static final String EXECUTED_COLUMN_SCHEMA_QUERY = "Executed column schema query: [{0}],";
	public static final String EXECUTING_COLUMN_SCHEMA_QUERY = "Executing column schema query: [{0}].";
	public static final String EXECUTED_PROCEDURE_SCHEMA_QUERY = "Executed procedure schema query: [{0}],";
	public static final String EXECUTING_PROCEDURE_SCHEMA_QUERY = "Executing procedure schema query: [{0}],";
	public static final String EXECUTED_PROCEDURE_PARAMETERS_QUERY = "Executed procedure parameters schema query: [{0}].";
	public static final String EXECUTING_PROCEDURE_PARAMETERS_QUERY = "Executing procedure parameters schema query: [{0}],";
	public static final String EXECUTED_INDEXES_QUERY = "Executed indexes schema query: [{0}],";
	public static final String EXECUTING_INDEXES_QUERY = "Executing indexes schema query: [{0}].";

	//CACHE QUERY MESSAGES
	public static final String EXECUTING_CACHE_QUERY = "Executing cache query: [{0}]";
	public static final String EXECUTED_CACHE_QUERY = "Executed cache query: [{0}]";
	/**
	 * Takes four arguments: the query, rows deleted, rows inserted or updated, and elapsed
	 * milliseconds.
	 */
	public static final String EXECUTED_QUERY_SUMMARY = "Executed query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).";		
	public static final String ARGS = "Args: [{0}].";
	public static final String ERROR = "Error: {0}";   
	public static final String CACHE_FAILED = "Cache failed: {0}";   
	public static final String WARNING = "Warning: {0}";   
	public static final String INVALID_OBJECT_NAME = "Invalid object name '{0}'.";
	public static final String COLUMN_DATATYPE_MISMATCH = "Column {0} datatype '{1}' does not match the datatype found in the cache.";
	public static final String COLUMN_SIZE_MISMATCH = "Column {0} size ({1}) does not match the column size found in the cache ({2}).";			
	/**
	 * Fixed text with no placeholders.
	 */
	public static final String REPLICATE_IGNORE_DELETED_WARNING = "Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.";

	//CONNECTION MESSAGES
	public static final String PACKET_PARSING_ERROR = "Packet parsing error";	
	public static final String CONNECTION_PRELOGIN = "Connection: PreLogin";
	public static final String CONNECTION_TLS_HELLO = "Connection: TLS Negotiation Hello";
	public static final String CONNECTION_TLS_KEY_EXCHANGE = "Connection: TLS Key Exchange";
	public static final String CONNECTION_APPLICATION_DATA = "Connection: Application Data";
	public static final String CONNECTION_LOGIN = "Connection: Login";

	//REQUEST MESSAGES
	public static final String SQL_BATCH = "SQL Batch: {0}";
	public static final String SYSTEM_QUERY = "System Query: {0}";
	public static final String RPC_BATCH = "RPCBatch: {0}";
	public static final String PARAMETER = "Parameter: {0}";
	public static final String PARAMETER_VALUE = "Parameter: {0} - {1}";
	/**
	 * The raw-request constants end with a colon and take no placeholder.
	 */
	public static final String SMP_REQUEST_RAW = "SMP Request Raw: ";
	public static final String SMP_REQUEST = "SMP Request: {0}";
	public static final String TDS_REQUEST_RAW_FRAGMENT = "TDS Request Raw(Fragment):";
	public static final String TDS_REQUEST_RAW = "TDS Request Raw:";
	public static final String TDS_REQUEST = "TDS Request: {0}";
	public static final String SYN_SMP_MISSING = "The SYN SMP packet is missed";
	/**
	 * TABLE_SCHEMA_FAILED, TABLE_SOURCE_COLUMN_SCHEMA_FAILED, RETRYING_REQUEST and
	 * VALUE_NOT_SUITABLE_FOR_TYPE are not put in the map. localize returns them as they are.
	 */
	public static final String TABLE_SCHEMA_FAILED ="Failed to read schema for table: [{0}]. Details: {1}";
	public static final String TABLE_SOURCE_COLUMN_SCHEMA_FAILED ="Failed to read schema for table: [{0}]. Source column: [{1}]. Details: {2}";
	public static final String RETRYING_REQUEST ="Retrying the request attempt number [{0}] after finding error: {1}";
	public static final String VALUE_NOT_SUITABLE_FOR_TYPE ="The value [{0}] for column [{1}] is not suitable for type: [{2}].";
	public static final String PREPARED_PARAMETERS = "Batch Processor: Prepared Parameters: {0}.";
	/**
	 * This key's mapped template differs from its own text, as set in the constructor.
	 */
	public static final String PARAMETER_COLUMN_FORMAT = "[Parameter Column:{0}, DataType:{1}, Value:{2}]";
	public static final String PREPARING_STATEMENT = "Batch Processor: Preparing statement: [{0}].";
	//Custom Strings
	public static final String SPACE = " ";
	
	public static final String LAST_MODIFIED_DATETIME = "Get last modified datetime from '{0}' cache table.";
	public static final String CACHE_TABLE_LOCKED = "The [{0}] cache table is locked.";
	// Singleton instance
	public static LogMessages INSTANCE = new LogMessages();
	
	/**
	 * Filled only in the constructor, and read by localize afterwards.
	 */
	private Hashtable<String, String> messageMap = null;
  
	/**
	 * Protected, so instances come from INSTANCE or a subclass.
	 */
	protected LogMessages() {
		messageMap = new Hashtable<String, String>();
		
		//Execute
		messageMap.put( PAGE_SUCCESS, PAGE_SUCCESS);
		messageMap.put( SUCCESS_RESULTS, SUCCESS_RESULTS);
		messageMap.put( SUCCESS_TIME, SUCCESS_TIME);

		// NEXT_PAGE maps to its text plus a trailing space, so the next logged text is separated
		// from it.
		messageMap.put( NEXT_PAGE, NEXT_PAGE + " " );
		messageMap.put( EXECUTED_QUERY, EXECUTED_QUERY);
		messageMap.put( EXECUTING_QUERY, EXECUTING_QUERY);
		// MODE_SCHEMA_ONLY maps to a leading-space form, e.g. " Mode: [Schema Only].", so it can
		// follow other text directly.
		messageMap.put( MODE_SCHEMA_ONLY, " " + MODE_SCHEMA_ONLY);
		messageMap.put( CACHE_ROWS_UPDATED, CACHE_ROWS_UPDATED);
        
		//CONNECTION Messages
        messageMap.put( CONNECTION_OPENED, CONNECTION_OPENED);
        messageMap.put( EDITION, EDITION );
        messageMap.put( CONNECTION_STRING, CONNECTION_STRING);
        
		//SCHEMA Messages
		messageMap.put( EXECUTED_CATALOG_QUERY, EXECUTED_CATALOG_QUERY);
		messageMap.put( EXECUTING_CATALOG_QUERY, EXECUTING_CATALOG_QUERY);
		messageMap.put( EXECUTED_SCHEMA_QUERY, EXECUTED_SCHEMA_QUERY);
		messageMap.put( EXECUTING_SCHEMA_QUERY, EXECUTING_SCHEMA_QUERY);
		// The table, column and procedure schema entries below get a trailing space.
		// EXECUTING_PROCEDURE_SCHEMA_QUERY is not in the map and stays as it is.
		messageMap.put( EXECUTED_TABLE_SCHEMA_QUERY, EXECUTED_TABLE_SCHEMA_QUERY + " ");
		messageMap.put( EXECUTING_TABLE_SCHEMA_QUERY, EXECUTING_TABLE_SCHEMA_QUERY  + " ");
		messageMap.put( EXECUTED_VIEW_SCHEMA_QUERY, EXECUTED_VIEW_SCHEMA_QUERY);
		messageMap.put( EXECUTING_VIEW_SCHEMA_QUERY, EXECUTING_VIEW_SCHEMA_QUERY);
		messageMap.put( EXECUTED_COLUMN_SCHEMA_QUERY, EXECUTED_COLUMN_SCHEMA_QUERY  + " ");
		messageMap.put( EXECUTING_COLUMN_SCHEMA_QUERY, EXECUTING_COLUMN_SCHEMA_QUERY  + " ");
		messageMap.put( EXECUTED_PROCEDURE_SCHEMA_QUERY, EXECUTED_PROCEDURE_SCHEMA_QUERY  + " ");
		messageMap.put( EXECUTED_PROCEDURE_PARAMETERS_QUERY, EXECUTED_PROCEDURE_PARAMETERS_QUERY  + " ");
		messageMap.put( EXECUTING_PROCEDURE_PARAMETERS_QUERY, EXECUTING_PROCEDURE_PARAMETERS_QUERY);
		messageMap.put( EXECUTED_INDEXES_QUERY, EXECUTED_INDEXES_QUERY);
		messageMap.put( EXECUTING_INDEXES_QUERY, EXECUTING_INDEXES_QUERY);

		//CACHE QUERY MESSAGES
			messageMap.put( EXECUTING_CACHE_QUERY, EXECUTING_CACHE_QUERY + " " );
			// Both cache-query templates map to their text followed by one space.
			messageMap.put( EXECUTED_CACHE_QUERY, EXECUTED_CACHE_QUERY + " " );
			messageMap.put( EXECUTED_QUERY_SUMMARY, EXECUTED_QUERY_SUMMARY);
			messageMap.put( ARGS, ARGS);   
			messageMap.put( ERROR, ERROR);   
			messageMap.put( CACHE_FAILED, CACHE_FAILED);   
			messageMap.put( WARNING, WARNING);   
			messageMap.put( INVALID_OBJECT_NAME, INVALID_OBJECT_NAME);
			messageMap.put( COLUMN_DATATYPE_MISMATCH, COLUMN_DATATYPE_MISMATCH);
			messageMap.put( COLUMN_SIZE_MISMATCH, COLUMN_SIZE_MISMATCH);
			messageMap.put( REPLICATE_IGNORE_DELETED_WARNING, REPLICATE_IGNORE_DELETED_WARNING);
			
			//CONNECTION MESSAGES
			messageMap.put( PACKET_PARSING_ERROR, PACKET_PARSING_ERROR);
			messageMap.put( CONNECTION_PRELOGIN, CONNECTION_PRELOGIN);
			messageMap.put( CONNECTION_TLS_HELLO, CONNECTION_TLS_HELLO);
			messageMap.put( CONNECTION_TLS_KEY_EXCHANGE, CONNECTION_TLS_KEY_EXCHANGE);
			messageMap.put( CONNECTION_APPLICATION_DATA, CONNECTION_APPLICATION_DATA);
			messageMap.put( CONNECTION_LOGIN, CONNECTION_LOGIN);

			//REQUEST MESSAGES
			messageMap.put( SQL_BATCH, SQL_BATCH);
			// SYSTEM_QUERY maps to "System query: {0}", with a lowercase q, rather than its key
			// text.
			messageMap.put( SYSTEM_QUERY, "System query: {0}");
			messageMap.put( RPC_BATCH, RPC_BATCH);
			messageMap.put( PARAMETER, PARAMETER);
			messageMap.put( PARAMETER_VALUE, PARAMETER_VALUE);
			messageMap.put( SMP_REQUEST_RAW, SMP_REQUEST_RAW);
			
			messageMap.put( SMP_REQUEST, SMP_REQUEST);
			// The TDS entries and SYN_SMP_MISSING map to their text plus a trailing space.
			messageMap.put( TDS_REQUEST_RAW_FRAGMENT, TDS_REQUEST_RAW_FRAGMENT + " ");
			messageMap.put( TDS_REQUEST_RAW, TDS_REQUEST_RAW + " ");
			messageMap.put( TDS_REQUEST, TDS_REQUEST + " ");
			
			messageMap.put( SYN_SMP_MISSING, SYN_SMP_MISSING + " ");
			
			
			
			//Messages
			messageMap.put( PREPARED_PARAMETERS, PREPARED_PARAMETERS);
			
			// localize(LOCALIZE_CATEGORY, PARAMETER_COLUMN_FORMAT) returns "Param @{0}: DataType:
			// {1}, Value: {2}." rather than the bracketed key text.
			messageMap.put( PARAMETER_COLUMN_FORMAT, "Param @{0}: DataType: {1}, Value: {2}.");
			
			messageMap.put( PREPARING_STATEMENT, PREPARING_STATEMENT);
			
			messageMap.put( LAST_MODIFIED_DATETIME, LAST_MODIFIED_DATETIME);
			messageMap.put( CACHE_TABLE_LOCKED, CACHE_TABLE_LOCKED);
			
			
	}

	@Override
	public String localize(String category, String key) {
		// Starts from the key, so any category other than LOCALIZE_CATEGORY, or any unmapped key,
		// returns the key unchanged.
		String result = key;
	  
	    // `category` must be non-null. Within this category, a null key makes Hashtable.get throw.
	    if (category.equals(MessageFormatter.LOCALIZE_CATEGORY)) {
	    	String localized = messageMap.get(key);
	        if (localized != null) {
	        	result = localized;
	        }
	    }
	    return result;
	}
    
	/**
	 * Uses whatever INSTANCE holds at the moment of the call.
	 */
	public static String format(String message, Object ... args) {
		return MessageFormatter.format(INSTANCE, message, args);
	}
}
