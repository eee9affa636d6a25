/*
 * Base class for driver operations. initialize reads the connection, the parsed statement and the
 * connection settings from the request context, resolves the target table, runs the subclass
 * hooks, checks the statement type, loads the table schema, then applies the response paths and
 * creates a log sink. Later calls read the public fields that initialize set, so it must run
 * first. executeQuery and runOperation go through the same context object and swap its "query"
 * entry only for the length of a call. serializeResults turns a Hashtable of RowValue entries into
 * XML or JSON text.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbstractDriverOperation
  implements Operation
{
  public static final String ATTR_INTERNAL_NAME="other:internalname";
  public static final String ATTR_MIRROR="other:mirror";
  public static final String ATTR_AGGREGATE="other:aggregate";
  public static final String ATTR_DELIMITED_XPATH="other:delimitedxpath";
  public static final String ATTR_FILTERABLE="other:filterable";
  public static final String ATTR_SORTABLE="other:sortable";
  public static final String ATTR_SUPPORTED_OPERATORS="other:supportedoperators";
  public static final String ATTR_VALUES="other:values";
  public static final String DATE_FORMAT="yyyy-MM-dd'T'HH:mm:ssZ";
  public static final String ATTR_FILTER_NAME="other:filtername";
  protected static String ERROR_MESSAGE_PATHS[];
  protected static String ERROR_CODE_PATHS[];
  /**
   * These four arrays and the two path strings below are set to null by the second static block
   * and passed as they are to StringUtil.applyResponsePaths in initialize; a subclass can assign
   * them because they are protected static.
   */
  protected static String messagePaths[];
  protected static String codePaths[];
  protected static String rowPath;
  protected static String listPaths[];
  protected static String dataPaths[];
  protected static String pagePath;
  public RequestParams context;
  public Request2 connection;
  public Statement2 query;
  public Cookie connectionProps;
  public OperationSettings opSettings;
  /**
   * Starts as an empty TableMeta and is replaced only when loadTableSchema runs, which initialize
   * does only for a non-empty statement on an open connection.
   */
  public TableMeta tableSchema=new TableMeta();
  public String tableName;
  public String tableAlias="";
  public TableInfo table;
  public String catalogName;
  public String schemaName;
  public String tableType;
  public NativeQuery nativeQuery;
  public OperationInitializer initializer;
  public TypeRegistry typeRegistry;
  protected ArrayList<Cookie> pendingProperties=new ArrayList<Cookie>();
  public LogSink logSink;

  /**
   * Static blocks run in textual order, so the error paths are set before the block below clears
   * the other path fields.
   */
  static
  {
    ERROR_MESSAGE_PATHS=(new String[] {
      "/json/error/message"
    });
    ERROR_CODE_PATHS=(new String[] {
      "/json/error/code"
    });
  }

  static 
  {
    messagePaths=null;
    codePaths=null;
    rowPath=null;
    listPaths=null;
    dataPaths=null;
    pagePath=null;
  }
  
  public AbstractDriverOperation()
  {
  }

  @Override
  public void initialize(RequestParams requestparams)
    throws ConfigException
  {
    context = requestparams;
    connection = (Request2)requestparams.getObject("connection");
    query = (Statement2)requestparams.getObject("query");
    connectionProps = requestparams.getConnectionSettings();
    // The request's default properties are merged into the connection settings before any
    // property, such as "tablename", is read from them.
    StringUtil.mergeProperties(requestparams.getDefaultProperties(), connectionProps, false);
    // The statement's target wins; the "tablename" property is used only when there is no
    // statement or it has no target.
    tableName = (query != null && query.getTarget() != null) ? query.getTarget().getTableName() : connectionProps.getProperty("tablename");
    // Both hooks run before opSettings gets its default, so a subclass can set opSettings,
    // typeRegistry, initializer or nativeQuery in postInitialize and have them used here.
    postInitialize();
    registerOperators();
    if(opSettings == null)
        opSettings = new OperationSettings();
    if(initializer != null)
        initializer.initialize(context, connection, connectionProps);
    // The type check and schema load are skipped for a missing or empty statement, or when the
    // connection is already closed.
    if(query != null && !query.isEmpty() && !connection.isClosed())
    {
        // Only SELECT, INSERT, UPDATE and DELETE pass isSupportedStatement; any other type fails
        // here before the schema is loaded.
        if(!isSupportedStatement(query.getType()))
            throw ErrorFactory.create("Generic Core", "The SQL statement '{0}' is not supported.",  new String[] {
                SchemaUtil.describe(query.getType())
            });
        loadTableSchema();
    }
    // Copies the request's "_op" property into the shared connection settings that later
    // executeQuery calls send.
    connectionProps.setProperty("_op",  context.getRequestProperties().getProperty("_op"));
    StringUtil.applyResponsePaths(connectionProps, ERROR_MESSAGE_PATHS, ERROR_CODE_PATHS, messagePaths, codePaths, rowPath, listPaths, dataPaths, pagePath);
    logSink = connection.createLogSink();
  }

  @Override
  public void postInitialize()
    throws ConfigException {}

  @Override
  public void loadTableSchema()
    throws ConfigException
  {
    tableSchema = SchemaUtil.loadSchema(connection, tableName);
    if ( nativeQuery != null ) {
        // Uses query.getTarget(), so a subclass that sets nativeQuery depends on a statement with
        // a target being present.
        nativeQuery.setTarget( query.getTarget() );
        nativeQuery.setSchema( tableSchema );
        nativeQuery.setTableName( query.getTarget().getTableName() );
        nativeQuery.setStatementType( query.getType() );
    }
  }

  @Override
  public String serializeResults(Object hashtable, String format)
    throws ConfigException
  {
    XmlResponseWriter lYXMLResponseWriter = new XmlResponseWriter();
    JsonResponseWriter lJSONResponseWriter = new JsonResponseWriter();
    // XML is chosen only when format equals "xml"; any other value, including null, produces JSON.
    boolean flag = StringUtil.isEqual("xml", format);
    // Entries come out in Hashtable enumeration order, not column order; each value must be a
    // RowValue keyed by a String.
    for (Enumeration enumeration = ((Hashtable)hashtable).keys(); enumeration.hasMoreElements();) { 
        RowValue rBValue = (RowValue)((Hashtable)hashtable).get((String)enumeration.nextElement());
        if(flag)
            lYXMLResponseWriter.add( rBValue.getName(), rBValue.getValue());
        else if(!StringUtil.isEmpty(rBValue.getColumn().getAttribute("other:aggregate")))
            lJSONResponseWriter.add( rBValue.getName(), rBValue.getValue(), ValueKind.AGGREGATE);
        else
            lJSONResponseWriter.add( rBValue.getName(), rBValue.getValue(), SchemaUtil.toValueKind(rBValue.getColumn().getDataType(), ValueKind.DEFAULT));
    }

    if(flag)
        return lYXMLResponseWriter.toString();
    else
        return lJSONResponseWriter.toString();
  }

  protected void registerOperators()
  {
    if(typeRegistry != null)
    {
      typeRegistry.register(Operator.class, OperatorSupport.Mode.SELECT);
      typeRegistry.register(ExpressionFunction.class, OperatorSupport.Mode.SELECT);
    }
  }

  protected String executeRequest(NamedOperation ioperation)
      throws Exception
  {
      return executeRequestWithQuery(ioperation, null);
  }

  protected String executeRequestWithQuery(NamedOperation operation, String query)
    throws Exception
  {
      return executeQuery(operation, query, false);
  }

  /**
   * Picks one of three statements: the parsed native query text, a SELECT on tableName filtered by
   * key columns (for INSERT or when UseFilter is set), or a SELECT on tableName that reuses the
   * current statement's WHERE condition.
   */
  protected String executeQuery(NamedOperation operation, String nativequery, boolean UseFilter)
    throws Exception
   {
      Object oldQuery = context.getObject("query");
      Cookie cookies[] = null;
      Statement2 localstatement = null;
      StatementType type = query.getType();
      AbstractRowSource filter = null;
      
      if ( nativequery != null)  {
          localstatement = Statement2.parse(nativequery);
      } 
      else {
    	  if (  type == StatementType.INSERT || UseFilter ){
    		  // Get Key properties and constraint in query filter.
              Hashtable keyFilter = nativeQuery.getKeyValues();
              ArrayList keys = new ArrayList();
              ArrayList values = new ArrayList();
              ColumnDescriptor columns[] = tableSchema.getColumns();
              for(int i = 0; i < columns.length; i++)
              {
                  ColumnDescriptor column = columns[i];
                  if(column.isKey() && keyFilter.containsKey( column.getLabel().toLowerCase()) )
                  {
                      keys.add(column.getLabel());
                      values.add(((RowValue)keyFilter.get( column.getLabel().toLowerCase())).getValue());
                  }
              }
              // Only the parsed condition of this text is used, and it is attached below to a
              // SELECT on tableName; for keys Id=5 and Name=O'Neil it reads SELECT * FROM T WHERE
              // `Id`='5' AND `Name`='O''Neil'. With no matching key, no WHERE is appended.
              StringBuilder q = new StringBuilder("SELECT * FROM T");
              int j = 0;
              for(int length = keys.size(); j < length; j++)
              {
                  if(j == 0)
                      q.append(" WHERE ");
                  q.append("`" + keys.get(j) + "`='" + String.valueOf(values.get(j)).replace("'", "''") + "'");
                  if(j < length - 1)
                      q.append(" AND ");
              }            
              filter = Statement2.parse(q.toString()).getTarget().getCondition();
    	  } 
    	  else {
              filter = query.getTarget().getCondition();
    	  }
          localstatement = Statement2.parse(StringUtil.format("SELECT * FROM {0}", tableName));
          if(filter != null)
              localstatement.getTarget().setCondition(filter);
      }
      // The context's "query" is replaced only for this call; the finally block restores the
      // previous object.
      context.setObject("query", localstatement);
      // This is the same object as connectionProps, so ParseResponse is switched off on the shared
      // settings for the call and set back to "true" afterwards, even on failure.
      Cookie connectionProperties = connectionProps;
      connectionProperties.setProperty("ParseResponse", "false");
      
      try  {
          cookies = context.executeForResults(operation,  connectionProperties);
      } catch (Exception exception) {
          // Any failure from the call is rethrown as a ConfigException with code "500" and the
          // original message.
          throw new ConfigException("500", StringUtil.getErrorMessage(exception));
      } finally {
          context.setObject("query", oldQuery);
          connectionProperties.setProperty("ParseResponse", "true");
      }
      
      // Exactly one result is required; zero or several results both raise
      // ResourceNotFoundException, and the raw "response" property of the single result is
      // returned.
      if(cookies.length != 1)
          throw new ResourceNotFoundException("The resource was not found");
      return cookies[0].getProperty("response");
    }

  protected static void setElementPaths(Cookie cookie, String elementName, String elementPath)
    throws ConfigException
  {
    cookie.setProperty("elementname#", elementName);
    cookie.setProperty("elementpath#", elementPath);
  }

  public void runOperation(NamedOperation ioperation, Cookie cookie, ResponseTransformer itransformer,OperationSettings settings)
    throws ConfigException
  {
    // The settings are stored in the context under "OpSettings" before the operation runs, and
    // they stay there after it returns.
    context.setObject("OpSettings", settings);
    if(itransformer == null)
      context.execute(ioperation, cookie);
    else
      context.execute(ioperation, cookie, itransformer);
  }

  /**
   * Same as runOperation, but it returns the result objects instead of using a transformer.
   */
  public Cookie[] runOperationWithResult(NamedOperation operation,Cookie cookie,OperationSettings settings)
          throws ConfigException
  {
      context.setObject("OpSettings", settings);
      return context.executeForResults(operation, cookie);
  }

  public boolean isSupportedStatement( StatementType type )  {
      return type == StatementType.SELECT || type == StatementType.INSERT || 
    		  type == StatementType.UPDATE || type == StatementType.DELETE;
  }

  
}
