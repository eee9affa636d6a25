/*
 * Exposes the tables, views, columns and procedures described by .rsd and .rsb script files as
 * database metadata, and runs those scripts for requests, over an optional lower provider held in
 * delegate. listScriptFiles gathers script file names from the configured source, store or
 * location and from embedded entries. The entry index then resolves each name to headers, whose
 * fields become TableInfo, ColumnDescriptor, ProcedureInfo and parameter rows. Wherever script
 * rows and delegate rows are combined, script rows come first, while lifecycle, transaction and
 * native-query calls pass straight to the delegate. Request handling goes through findScriptInfo,
 * which caches the script's info in the request attributes so that later calls for the same
 * request reuse it.
 */
package DordeNor;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ScriptMetadataProvider extends MetadataProviderBase implements NativeQuerySupport {
   
   /**
    * findScriptInfo caches a request's script info in the request attributes under this key; a
    * request that already holds a value here gets that value back without any index lookup.
    */
   public static final String SCRIPT_INFO_KEY = "@scriptinfo";
   /**
    * Set on every cached script info to the full script file name, such as Orders.rsd, which
    * executeScript passes to runScript.
    */
   private static final String SCRIPT_NAME_KEY = "info:scriptname";
   /**
    * Set alongside the name: 'rsd' for a table script or 'rsb' for any other request;
    * executeScript branches on it.
    */
   private static final String SCRIPT_TYPE_KEY = "info:scripttype";
   
   // Info attributes that are already mapped to column fields; filled lazily.
   private static String[] RESERVED_INFO_KEYS;
   
   /**
    * Read once per instance when it is built; true only when the RealDB info value equals TRUE,
    * ignoring case. When true and a delegate is present, tables, views and columns are answered by
    * the delegate alone.
    */
   private boolean realDbEnabled = StringUtil.equalsIgnoreCase(
         EbayDriverInfo.getInfoValue("RealDB"), "TRUE");
   
   /**
    * Builds a provider with no delegate, so each forwarding method falls back to its script-only
    * or default result.
    */
   public ScriptMetadataProvider(Connection3 connection,
         ConnectionSettings config) {
      super(connection, config);
   }

   /**
    * The provider of a connection's chain (DataContextChain), over the script provider given, if any.
    */
   public ScriptMetadataProvider(Connection3 connection, DataProvider below) {
      // Both casts throw ClassCastException unless the connection has the settings-bearing base
      // type and below is a MetadataProviderBase.
      this(connection, ((EbayConnectionBase) connection).getSettings());
      // below may be null, which leaves the provider without a delegate.
      this.delegate = (MetadataProviderBase) below;
   }
   
   @Override
   public boolean isOpen() throws Exception {
      // With no delegate the provider always reports itself open.
      boolean result = true;

      if (delegate != null) {
         result = delegate.isOpen();
      }
      return result;
   }

   @Override
   public void setAutoCommit(boolean autoCommit) throws Exception {
      if (delegate != null) {
         delegate.setAutoCommit(autoCommit);
      }
   }

   @Override
   public void close() throws Exception {
      if (delegate != null) {
         delegate.close();
      }
   }

   @Override
   public void open() throws Exception {
      if (delegate != null) {
         delegate.open();
      }
   }
   
   @Override
   public void flush() throws Exception {
      if (delegate != null) {
         delegate.flush();
      }
   }

   @Override
   public int getUpdateCount() throws Exception {
      if (delegate != null) {
         return delegate.getUpdateCount();
      }
      // -1 when there is no delegate to report a count.
      return -1;
   }

   /**
    * Does nothing and, unlike the other lifecycle calls, is not forwarded to the delegate.
    */
   @Override
   public void clearWarnings() throws Exception {
   }

   @Override
   public void setMaxRows(int maxRows) throws Exception {
      if (delegate != null) {
         delegate.setMaxRows(maxRows);
      }
   }

   @Override
   public CatalogInfo[] getCatalogs() throws Exception {
      // Catalogs come wholly from the delegate when one exists; no catalogs are taken from the
      // configuration then.
      if (delegate != null) {
         return delegate.getCatalogs();
      }
      return config.getCatalogs();
   }

   @Override
   public NameValueSet[] getSchemas(String catalog) throws Exception {
      if (delegate != null) {
         return delegate.getSchemas(catalog);
      }
      // Without a delegate, schemas are the configured catalog/schema pairs for this catalog, with
      // no schema filter.
      return getCatalogSchemaPairs(catalog, null);
   }

   @Override
   public TableInfo[] getTables(String catalog,
         String schemaPattern, String tableNamePattern) throws Exception {
      // With RealDB enabled the delegate answers alone and script tables are not listed; otherwise
      // getTablesOfType lists script tables first and merges the delegate's after them.
      if (realDbEnabled && delegate != null) {
         return delegate.getTables(catalog, schemaPattern, tableNamePattern);
      }
      return getTablesOfType(catalog, schemaPattern, tableNamePattern,
            TableType.ST_TABLE);
   }

   @Override
   public TableInfo[] getViews(String catalog,
         String schemaPattern, String tableNamePattern) throws Exception {
      // Same rule as getTables, applied to scripts whose methods make them views.
      if (realDbEnabled && delegate != null) {
         return delegate.getViews(catalog, schemaPattern, tableNamePattern);
      }
      return getTablesOfType(catalog, schemaPattern, tableNamePattern,
            TableType.ST_VIEW);
   }

   @Override
   public ColumnDescriptor[] getColumns(String catalog,
         String schemaPattern, String tableNamePattern) throws Exception {
      // Same RealDB rule as getTables; without it, script columns are built from .rsd headers and
      // merged with the delegate's below.
      if (realDbEnabled && delegate != null) {
         return delegate.getColumns(catalog, schemaPattern, tableNamePattern);
      }
      
      String cfg;
      boolean ignore;
      
      cfg = config.getString("GenerateSchemaFiles");
      ignore = config.getBoolean("_ignore_generateschemafiles", false);
      
      // An empty GenerateSchemaFiles value, or the _ignore_generateschemafiles flag, counts as
      // Never.
      if (StringUtil.isNullOrEmpty(cfg) || ignore) {
         cfg = "Never";
      }
      
      // Any setting that does not match Never makes the method hold the loader lock while it reads
      // script headers.
      boolean needLock = !StringUtil.matches("Never", cfg);
      
      if (needLock) {
         // Released in the finally block, so a failure while reading scripts cannot leave the lock
         // held.
         loader.lock();
      }
      List results = null;

      try {
         if (tableNamePattern == null) {
            // With no table name, scripts are scanned only if QueryFullMetadata lists Columns;
            // otherwise results stays null and only the delegate's columns are returned.
            if (StringUtil.indexOf(
                  (String[]) config.getValue(DriverOption.QueryFullMetadata), "Columns") > -1) {
               results = new ArrayList();
               List entries = listScriptFiles();
               EntryIndex index = getEntryIndex();
               
               for (Iterator entriesItr = entries.iterator();
                  entriesItr.hasNext();) {
   
                  Cookie info = (Cookie)entriesItr.next();
                  String fileName = info.get("rsb:filename");
                  
                  // Only .rsd table scripts carry columns; .rsb files from the same listing are
                  // skipped.
                  if (!StringUtil.endsWith(fileName, ".rsd", true)) {
                     continue;
                  }
                  
                  EntryInfo entryInfo = index.find(fileName);
                  if (entryInfo != null) {
                     List chunkHeaders = index.getChunkHeaders(entryInfo);
                     
                     if (chunkHeaders != null && chunkHeaders.size() > 0) {
                        
                        // The first header carries the table-level flags; a script with no headers
                        // adds no columns.
                        Cookie hdr = (Cookie)chunkHeaders.get(0);
                        
                        // Internal tables are not listed
                        if (StringUtil.toBoolean(
                              hdr.get("other:isinternal"), false)) {
                           continue;
                        }
                        
                        // The table name is taken from the first header's info:name, not from the
                        // file name.
                        addColumns(
                           hdr.get("info:name"), 
                           chunkHeaders,
                           results
                        );
                     }
                  }
               }
            }
         } else {
            StringBuilder scriptNameBuf = new StringBuilder();
            EntryIndex index;
            EntryInfo entryInfo;
            List chunkHeaders;
            
            // A named table maps straight to its file, e.g. pattern Orders looks up Orders.rsd;
            // the pattern is used as a literal name, not a wildcard.
            scriptNameBuf.append(tableNamePattern).append('.').append("rsd");
            index = getEntryIndex();
           
            entryInfo = index.find(scriptNameBuf.toString());
            
            if (entryInfo != null) {
               chunkHeaders = index.getChunkHeaders(entryInfo);
               
               if (chunkHeaders != null && chunkHeaders.size() > 0) {
      
                  Cookie hdr = (Cookie)chunkHeaders.get(0);
                  
                  if (!StringUtil.toBoolean(
                        hdr.get("other:isinternal"), false)) {
                     List tableColumns = new ArrayList();
                     addColumns(tableNamePattern, chunkHeaders, tableColumns);
                     // A visible script table returns here with its own columns only, and the
                     // delegate is not asked. A missing or internal script falls through to the
                     // delegate.
                     return (ColumnDescriptor[])tableColumns.toArray(
                        new ColumnDescriptor[tableColumns.size()]
                     );
                  }
               }
            }
         }
      } finally {
         if (needLock) {
            loader.unlock();
         }
      }

      ColumnDescriptor[] delegateResults = null;
      
      // Reached after an unnamed scan, or when no visible script matched the name.
      if (delegate != null) {
         delegateResults = delegate.getColumns(catalog, schemaPattern, tableNamePattern);
      }
      if (results != null && results.size() > 0) {
         // Add the delegate's results
         if (delegateResults != null && delegateResults.length > 0) {
            ColumnDescriptor[] rv = delegateResults;
            int index;
            
            for (index = 0; index < rv.length; ++index) {
               results.add(rv[index]);
            }
         }
         return (ColumnDescriptor[])results.toArray(
            new ColumnDescriptor[results.size()]
         );
      }
      // Never returns null: with no script and no delegate columns the result is an empty array.
      if (delegateResults == null) {
         return new ColumnDescriptor[0];
      }
      return delegateResults;      
   }   
   
   @Override
   public IndexInfo[] getIndexes(String catalog,
         String schemaPattern, String tableNamePattern) throws Exception {
      if (delegate != null) {
         // Without a delegate the result is always an empty array.
         return delegate.getIndexes(catalog, schemaPattern, tableNamePattern);
      }
      return new IndexInfo[0];
   }   

   @Override
   public ProcedureInfo[] getProcedureColumns(String catalog,
         String schemaPattern, String procedureNamePattern) throws Exception {
      
      TableCollector coll = new TableCollector();
      // Each procedure script is listed once per matching catalog/schema pair.
      NameValueSet[] catSchemas = getCatalogSchemaPairs(
         catalog, schemaPattern);
      
      List entries = listScriptFiles();
      EntryIndex index = getEntryIndex();
      
      for (Iterator entriesItr = entries.iterator();
         entriesItr.hasNext();) {

         Cookie info = (Cookie)entriesItr.next();
         String fileName = info.get("rsb:filename");
         
         // Only .rsb scripts are procedures; .rsd table scripts are skipped.
         if (!StringUtil.endsWith(fileName, ".rsb", true)) {
            continue;
         }
         EntryInfo entryInfo = index.find(fileName);
         if (entryInfo != null) {
            OrderedImageImpl opSet = index.getImage(entryInfo);
            OperationInfo opInfo = opSet.header.getOperationInfo();
            String scriptName;
            
            if (opInfo != null) {
               // A version 2 entry is named by its title with spaces removed, e.g. title Get
               // Orders gives GetOrders; other entries use the file name without its extension.
               if (2 == entryInfo.version) {
                  scriptName = opInfo.title.replace(" ", "");
   
               } else {
                  scriptName = stripExtension(fileName);
               }
               
               // Hidden procedures are still listed, with the hidden flag passed along in each
               // row.
               boolean isHidden = this.isHidden(opInfo);
               
               addProperty(new ArrayList(), "Properties", opInfo.properties);
   
               boolean isMatch;
               
               // A null pattern matches every script; otherwise the name must equal the pattern
               // ignoring case, with no wildcard handling.
               if (procedureNamePattern == null) {
                  isMatch = true;
               } else {
                  isMatch = StringUtil.equalsIgnoreCase(procedureNamePattern, scriptName);
               }
               
               // An empty description becomes null remarks.
               String remarks = StringUtil.isNullOrEmpty(opInfo.description) ? null :
                  opInfo.description;
               
               for (NameValueSet pair : catSchemas) {
                  String cat = pair.getName();
                  String schema = pair.getValue();
                  
                  if (!isMatch) {
                     continue;
                  }
                              
                  coll.add(new ProcedureInfo(
                     cat, schema,
                     scriptName, "PROCEDURE",
                     isHidden, remarks,
                     null
                  ));
               }
            }
         }
      }
      // Only script rows are sorted; delegate rows are appended afterwards in their own order.
      coll.sort();
      List rv = coll.toList();
      
      if (delegate != null) {
         ProcedureInfo[] delegateRows = delegate.getProcedureColumns(
               catalog, schemaPattern, procedureNamePattern);
         
         if (delegateRows != null) {
            ProcedureInfo[] drs = delegateRows;
            int index2;

            for (index2 = 0; index2 < drs.length; ++index2) {
               rv.add(drs[index2]);
            }
         }
      }
      return (ProcedureInfo[])rv.toArray(new ProcedureInfo[rv.size()]);
   }

   @Override
   public ProcedureParamInfo[] getProcedureParameters(
         String catalog, String schemaPattern,
         String procedureNamePattern) throws Exception {
      OperationInfo opInfo;
      Object delegateResults = null;
      List results = new ArrayList();
      EntryIndex index = getEntryIndex();
      
      // A system procedure name is looked up first with findOfType and entry type 2; when found,
      // its parameters return at once without the delegate.
      if (SchemaUtil.isSystemName(procedureNamePattern)) {
         StringBuilder b = new StringBuilder();
         EntryInfo ei;
         List chunkHeaders;

         b.append(procedureNamePattern).append('.').append("rsb");
         
         ei = index.findOfType(b.toString(), 2);

         if (ei != null) {
            chunkHeaders = index.getChunkHeaders(ei);
            
            if (chunkHeaders != null) {
               // The caller's catalog and schema filters are passed through unchanged, and
               // addProcedureParams replaces them with the configured defaults when needed.
               addProcedureParams(
                  catalog, schemaPattern, procedureNamePattern,
                  chunkHeaders, results
               );
               return (ProcedureParamInfo[])results.toArray(
                  new ProcedureParamInfo[results.size()]
               );
            }
         }
      }
      
      NameValueSet[] catSchemas = getCatalogSchemaPairs(
            catalog, schemaPattern);
      
      if (procedureNamePattern == null) {
         // With no procedure name, parameters of all scripts are gathered only if
         // QueryFullMetadata lists SPParameters.
         if (StringUtil.indexOf(
               (String[]) config.getValue(DriverOption.QueryFullMetadata), "SPParameters") > -1) {
            
            List entries = listScriptFiles();
            
            for (Iterator entriesItr = entries.iterator();
               entriesItr.hasNext();) {
               Cookie info = (Cookie)entriesItr.next();
               String fileName = info.get("rsb:filename");
               
               if (!StringUtil.endsWith(fileName, ".rsb", true)) {
                  continue;
               }
               
               EntryInfo entryInfo = index.find(fileName);
               
               if (entryInfo != null) {
                  OrderedImageImpl opSet = index.getImage(entryInfo);
                  String scriptName;
                  // An entry without operation info keeps an empty title, so a version 2 entry
                  // then yields an empty procedure name.
                  String scriptTitle = "";
   
                  opInfo = opSet.header.getOperationInfo();
                  
                  if (opInfo != null) {
                     scriptTitle = opInfo.title;
                  }
                  if (2 == entryInfo.version) {
                     scriptName = scriptTitle.replace(" ", "");
                  } else {
                     scriptName = stripExtension(fileName);
                  }

                  // Unlike getProcedureColumns, hidden procedures contribute no parameters here.
                  boolean isHidden = opInfo != null && this.isHidden(opInfo);
                  
                  if (isHidden) {
                     continue;
                  }
                  
                  List chunkHeaders = index.getChunkHeaders(entryInfo);
                  
                  if (chunkHeaders != null) {
                     // Parameters are repeated for each matching catalog/schema pair, carrying
                     // that pair's values in each row.
                     for (NameValueSet pair : catSchemas) {
                        String cat = pair.getName();
                        String schema = pair.getValue();
                  
                        addProcedureParams(
                           cat, schema, scriptName, chunkHeaders, results);

                     }
                  }
               }
            }
         }
      } else {
         StringBuilder b = new StringBuilder();
         EntryInfo ei;
         List chunkHeaders;
         
         // A named procedure maps to its file, e.g. GetOrders looks up GetOrders.rsb; when found,
         // its parameters return without the delegate.
         b.append(procedureNamePattern).append('.').append("rsb");
         ei = index.find(b.toString());
         
         if (ei != null) {
            chunkHeaders = index.getChunkHeaders(ei);
            
            if (chunkHeaders != null) {
               addProcedureParams(
                  catalog, schemaPattern, procedureNamePattern,
                  chunkHeaders, results
               );
               return (ProcedureParamInfo[])results.toArray(
                  new ProcedureParamInfo[results.size()]
               );
            }
         }
      }
      if (delegate != null) {
         // The delegate is asked under the same rule as the scripts: for an unnamed request, only
         // when SPParameters is listed.
         if (procedureNamePattern == null) {
            if (StringUtil.indexOf(
                  (String[]) config.getValue(DriverOption.QueryFullMetadata), "SPParameters") > -1) {
               delegateResults = delegate.getProcedureParameters(
                  catalog, schemaPattern, procedureNamePattern);          
            }
         } else {
            delegateResults = delegate.getProcedureParameters(
               catalog, schemaPattern, procedureNamePattern);
         }
      }
      // Delegate parameters are appended after script parameters; with none from scripts, the
      // delegate's array is returned as is, or an empty array when there is none.
      if (results != null && results.size() > 0) {
         if (delegateResults != null && ((ProcedureParamInfo[])delegateResults).length > 0) {
            ProcedureParamInfo[] rv = (ProcedureParamInfo[])delegateResults;
            int index2;
            
            for (index2 = 0; index2 < rv.length; ++index2) {
               results.add(rv[index2]);
            }
         }
         return (ProcedureParamInfo[])results.toArray(
               new ProcedureParamInfo[results.size()]);
      }
      if (delegateResults == null) {
         return new ProcedureParamInfo[0];
      }
      return (ProcedureParamInfo[])delegateResults;
   }

   @Override
   public RecordSource executeScript(
      ServiceRequest req, ParameterList stream, int mode) throws Exception {
      
      Statement2 cfg = req.getConnection();      
      // Any mode other than raw counts as a job, which gets the source date/time format applied to
      // the parameter stream before the script runs.
      boolean isJob = !ExecutionMode.isRaw(mode);        
      
      if (isJob) {
         ItemCollector.applyDateFormat(cfg, stream, 
            DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat,
               "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
      }
      // The info is cached in the request attributes, so repeated calls for one request share it.
      Cookie scriptInfo = findScriptInfo(req);
       
      if (scriptInfo != null) {
         // Throws before anything runs when a write statement targets a GET-only script.
         checkUpdatable(cfg, scriptInfo);         
         
         String scriptType = scriptInfo.get(SCRIPT_TYPE_KEY);
         boolean useBase = true;
         
         // A table script without methods only contributes its "set:" values
         // to the request attributes.
         if (StringUtil.equalsIgnoreCase("rsd", scriptType)) {
            // An .rsd script with an empty rsb:methods value is not run; it only copies its set:
            // values into the request attributes.
            boolean isValidSource = StringUtil.isNullOrEmpty(scriptInfo.get("rsb:methods"));
            
            if (isValidSource) {
               try {
                  Hashtable attributes = req.getAttributes();
                  String[] names = scriptInfo.findNames("set:*");
                  int index;
                  
                  // Each value is stored under its name without the "set:" prefix
                  for (String name1 : names) {
                     // For example, set:format yields the attribute key format; a name without a
                     // colon is kept whole.
                     String name2 = name1;                     
                     
                     index = name1.indexOf(":");
                     
                     if (index != -1) {
                        name2 = name1.substring(index + 1);
                     }
                     
                     int arrSize = scriptInfo.getCount(name1);
                     Object value = null;
                     
                     // A name set more than once is stored as a String[] of all its values in
                     // order; a single value is stored as a String.
                     if (arrSize > 1) {
                        String[] arrStr = new String[arrSize];
                        
                        for (int index2 = 0; index2 < arrSize; ++index2) {
                           arrStr[index2] = scriptInfo.getAt(name1, index2);
                        }
                        value = arrStr;
                     } else {
                        value = scriptInfo.get(name1);
                     }
                     attributes.put(name2, value);
                  }            
               } catch (Exception e) {}
            }
            // Such a script skips runScript, so the request then reaches the delegate, or gets
            // null when there is none.
            useBase = !isValidSource;
         }
         
         if (useBase) {

            Hashtable avtPairs;
            
            // A passthrough request that does not override settings runs with an empty parameter
            // table; any other request gets parameters built from the request and the stream.
            if (RequestUtil.isPassthrough(this.config, req) &&
                !RequestUtil.overridesSettings(req, this.config)) {
               avtPairs = new Hashtable();
            } else {
               ParameterBuilder builder = new ParameterBuilder(
                     config);
               avtPairs = builder.build(req, stream);
            }
            // Runs the script by its full file name, as stored under SCRIPT_NAME_KEY.
            return super.runScript(
                  req, stream, mode, scriptInfo.get(SCRIPT_NAME_KEY), avtPairs);
         }
      }
      // Reached when no script exists for the request, or when the script only set attributes.
      if (this.delegate != null) {
         return this.delegate.executeScript(req, stream, mode);
      }
      return null;
   }

   @Override
   public void beginTransaction() throws Exception {
      if (delegate != null) {
         delegate.beginTransaction();
      }
   }

   @Override
   public void commit() throws Exception {
      if (delegate != null) {
         delegate.commit();
      }
   }

   @Override
   public void rollback() throws Exception {
      if (delegate != null) {
         delegate.rollback();
      }
   }

   @Override
   public UpdateSupport getUpdateSupport(ServiceRequest req) throws Exception {
      Cookie scriptInfo = findScriptInfo(req);
      // A script flagged other:ispseudotable gets no update support; every other request gets the
      // base class answer.
      if (scriptInfo != null && StringUtil.toBoolean(scriptInfo.get("other:ispseudotable"), false)) {
         return new FixedUpdateSupport(UpdateMode.None);
      }
      return super.getUpdateSupport(req);
   }

   @Override
   public RecordSource runQuery(String query) throws Exception {
      // Native queries, commands and key info are answered only by a delegate that implements
      // NativeQuerySupport; otherwise the result is null.
      if (delegate instanceof NativeQuerySupport) {
         return ((NativeQuerySupport) delegate).runQuery(query);
      }
      return null;
   }

   @Override
   public RecordSource runCommand(String command) throws Exception {
      if (delegate instanceof NativeQuerySupport) {
         return ((NativeQuerySupport) delegate).runCommand(command);
      }
      return null;
   }

   @Override
   public KeyInfo[] getKeyInfo(String catalog, String schemaPattern,
         String tableNamePattern, int scope) throws Exception {
      if (delegate instanceof NativeQuerySupport) {
         return ((NativeQuerySupport) delegate).getKeyInfo(catalog, schemaPattern, tableNamePattern, scope);
      }
      return null;
   }

   // Looks up the script for the request, caching it in the request attributes.
   private Cookie findScriptInfo(ServiceRequest req) throws Exception {
      Cookie info = null;
      Hashtable attributes = req.getAttributes();
      // A value already stored under SCRIPT_INFO_KEY is returned as is, with no index lookup.
      if (attributes != null && attributes.containsKey(SCRIPT_INFO_KEY)) {
         info = (Cookie) attributes.get(SCRIPT_INFO_KEY);
      } else {
         Statement2 query = req.getConnection();
         int kind = req.getKind();
         String tableName = getTableName(query, kind);
         // Kind 1 that is not a procedure call is treated as a table request and looks up
         // TableName.rsd; anything else looks up TableName.rsb.
         boolean isTableScript = kind == 1 && !query.isProcedureCall().booleanValue();
         String scriptName = tableName + "." + (isTableScript ? "rsd" : "rsb");
         EntryIndex index = getEntryIndex();
         EntryInfo entryInfo = index.find(scriptName);
         if (entryInfo != null) {
            if (isTableScript) {
               // A table script gets its info built from the script image; a missing image leaves
               // info null.
               OrderedImageImpl image = index.getImage(entryInfo);
               if (image != null) {
                  info = buildScriptInfo(image);
               }
            } else {
               // A procedure script gets an empty info, holding only the name and type keys set
               // below.
               info = CookieFactory.create();
            }
         }
         // Only a found script is cached, so a request with no matching script repeats the lookup
         // on each call.
         if (info != null) {
            info.set(SCRIPT_NAME_KEY, scriptName);
            info.set(SCRIPT_TYPE_KEY, isTableScript ? "rsd" : "rsb");
            // Creates the attribute table when the request has none, so later calls find the
            // cached info.
            if (attributes == null) {
               attributes = new Hashtable<>();
               req.setAttributes(attributes);
            }
            attributes.put(SCRIPT_INFO_KEY, info);
         }
      }
      return info;
   }

   private void checkUpdatable(Statement2 query, Cookie scriptInfo) throws Exception {
      // Insert, update, delete and upsert statements are refused when the script's rsb:methods
      // equals get ignoring case, e.g. methods GET blocks an UPDATE while GET,POST does not.
      if (scriptInfo != null
            && (query.getInsert() != null || query.getUpdate() != null
               || query.getDelete() != null || query.getStatementType() == StatementType.UPSERT)
            && StringUtil.equalsIgnoreCase("get", scriptInfo.get("rsb:methods"))) {
         throw ErrorFactory.create("ExecutionException", "Views cannot be updated.", new Object[0]);
      }
   }

   /**
    * Turns each usable header of one table script into a ColumnDescriptor appended to columns,
    * numbering the columns from 0 in header order.
    */
   private void addColumns(String tableName, List<Cookie> chunkHeaders,
         List<ColumnDescriptor> columns) throws ConfigException {
      int ordinal = 0;
      boolean normalize = config.getBoolean("Normalizeschema", false);
      for (int index = 0; index < chunkHeaders.size(); index++) {
         String isArray = "false";
         Cookie hdr = chunkHeaders.get(index);
         boolean isPseudo = false;
         // Header types are compared upper-cased: SUMMARY is skipped, OUTPUT and DATA become
         // columns, INPUT becomes a pseudo column, and any other type is dropped.
         String type = hdr.get("info:type").toUpperCase();
         if (type.equals("SUMMARY")) {
            continue;
         }
         if (!type.equals("OUTPUT") && !type.equals("DATA")) {
            if (!type.equals("INPUT")) {
               continue;
            }
            isPseudo = true;
         }
         String name = hdr.get("info:name");
         // The rows@next header never becomes a column.
         if (name.equalsIgnoreCase("rows@next")) {
            continue;
         }
         // A trailing # marks an array column and is removed from the name, e.g. tags# becomes
         // tags with IsArray true.
         if (name.endsWith("#")) {
            name = name.substring(0, name.length() - 1);
            isArray = "true";
         }
         String dataType = hdr.get("info:datatype");
         // A header with no datatype is treated as string.
         if (StringUtil.isNullOrEmpty(dataType)) {
            dataType = "string";
         }
         String references = hdr.get("info:references");
         boolean hasReferences = !StringUtil.isNullOrEmpty(references);
         boolean isKey = StringUtil.toBoolean(hdr.get("info:iskey"), false);
         boolean isReadOnly = StringUtil.toBoolean(hdr.get("info:isreadonly"), false);
         // Nullability defaults to the opposite of the key flag, so a key column is non-nullable
         // unless the header says otherwise.
         boolean isNullable = StringUtil.toBoolean(hdr.get("info:isnullable"), !isKey);
         String description = hdr.get("info:description");
         // An empty description falls back to the column name.
         if (description == null || description.length() <= 0) {
            description = name;
         }
         String mappedType = resolveDataType(dataType);
         int[] sizes;
         int sqlType;
         // When resolveDataType gives no mapping, sizes are computed from the raw type, then the
         // column is reported as string with type code 12 and with precision and scale cleared to
         // 0.
         if (mappedType == null) {
            // Unmapped types are exposed as strings
            int rawType = SchemaUtil.getSqlType(dataType);
            sizes = SchemaUtil.computeColumnSizes(config, rawType, hdr.get("info:columnsize"), null, null,
                  isKey || hasReferences);
            mappedType = "string";
            sqlType = 12;
            sizes[1] = 0;
            sizes[2] = 0;
         } else {
            sqlType = SchemaUtil.getSqlType(mappedType);
            // The last argument is true for key columns and for columns with references.
            sizes = SchemaUtil.computeColumnSizes(config, sqlType, hdr.get("info:columnsize"),
                  hdr.get("info:precision"), hdr.get("info:scale"), isKey || hasReferences);
         }
         int columnSize = sizes[0];
         int precision = sizes[1];
         int scale = sizes[2];
         // With Normalizeschema on, a header whose info:normalized is set and false is skipped; a
         // missing value keeps the column.
         if (normalize) {
            String normalized = hdr.get("info:normalized");
            if (!StringUtil.isNullOrEmpty(normalized) && !StringUtil.toBoolean(normalized, true)) {
               continue;
            }
         }
         // Upper-casing happens after all skips, so the # and rows@next checks see the name as
         // written.
         if (config.isUpperCaseNames()) {
            name = name.toUpperCase();
         }
         // Column facts that have no ColumnDescriptor field travel as properties: the array flag,
         // the header type, the pseudo flag and selected header attributes.
         ArrayList props = new ArrayList<>();
         addProperty(props, "IsArray", isArray);
         addProperty(props, "info:type", type);
         if (isPseudo) {
            addProperty(props, "IsPseudoColumn", "true");
         }
         String other = hdr.get("info:other");
         if (other != null) {
            addProperty(props, "other", other);
         }
         String alias = hdr.get("info:alias");
         if (alias != null) {
            addProperty(props, "alias", alias);
         }
         String required = hdr.get("info:required");
         if (required != null) {
            addProperty(props, "required", required);
         }
         // Fills the reserved list on first use, before isReservedInfoKey reads it.
         initReservedKeys();
         // Every info: attribute not already mapped to a ColumnDescriptor field is copied as a
         // property under its full name.
         String[] infoNames = hdr.findNames("info:*");
         for (int i = 0; i < infoNames.length; i++) {
            if (!isReservedInfoKey(infoNames[i])) {
               int count = hdr.getCount(infoNames[i]);
               String value;
               // For example, two info:tag values a and b become the single property value a,b.
               if (count > 1) {
                  // Multiple values are joined with commas
                  StringBuilder builder = new StringBuilder();
                  for (int j = 0; j < count; j++) {
                     if (builder.length() > 0) {
                        builder.append(",");
                     }
                     builder.append(hdr.getAt(infoNames[i], j));
                  }
                  value = builder.toString();
               } else {
                  value = hdr.get(infoNames[i]);
               }
               addProperty(props, infoNames[i], value);
            }
         }
         // All other: attributes are copied under their full names.
         String[] otherNames = hdr.findNames("other:*");
         for (int i = 0; i < otherNames.length; i++) {
            addProperty(props, otherNames[i], hdr.get(otherNames[i]));
         }
         addProperty(props, "SystemDataType", SqlTypes.toSystemTypeName(sqlType));
         String catalog = config.getCatalog();
         String schema = config.getSchema();
         int typeFlag = SchemaUtil.getTypeFlag(mappedType);
         // A column counts as a read-only key only when it is both a key and read-only.
         boolean isReadOnlyKey = isKey && isReadOnly;
         // ordinal is incremented only for columns actually added, so skipped headers leave no
         // gaps in the numbering.
         columns.add(new ColumnDescriptor(ordinal++, catalog, schema, tableName, name, sqlType, typeFlag, columnSize,
               precision, scale, false, isReadOnlyKey, false, isNullable, isReadOnly, isKey, false, description,
               references, props));
      }
   }

   // Collects the .rsd and .rsb scripts from all configured sources, keyed by file name.
   private List<Cookie> listScriptFiles() throws Exception {
      // Entries from every source are keyed by bare file name, so the same name from several
      // sources shares one key in files.
      OrderedMap files = new OrderedMap<>();
      ScriptSource source = config.getScriptSource();
      if (source != null) {
         for (String name : source.getNames()) {
            if (isScriptFile(name)) {
               Cookie info = CookieFactory.create();
               // Source, store and embedded entries have no full path; only files on disk or in a
               // jar get one.
               info.set("rsb:fullpath", null);
               info.set("rsb:filename", name);
               files.put(name, info);
            }
         }
      }
      String location = null;
      // A configured store replaces the location lookup; otherwise the script location path is
      // used, and failing that the default location.
      ScriptStore store = config.getScriptStore();
      if (store != null) {
         for (String name : store.getNames()) {
            if (isScriptFile(name)) {
               Cookie info = CookieFactory.create();
               info.set("rsb:fullpath", null);
               info.set("rsb:filename", name);
               files.put(name, info);
            }
         }
      } else if (!StringUtil.isNullOrEmpty(config.getScriptLocation())) {
         location = StringUtil.resolvePath(config.getScriptLocationPath());
      } else {
         location = StringUtil.resolvePath(config.getDefaultLocation());
      }
      if (!StringUtil.isNullOrEmpty(location)) {
         if (StringUtil.isJarPath(location)) {
            for (String path : StringUtil.listJarEntries(location)) {
               String name = new File(path).getName();
               if (isScriptFile(name)) {
                  Cookie info = CookieFactory.create();
                  info.set("rsb:fullpath", "jar://" + path);
                  info.set("rsb:filename", name);
                  files.put(name, info);
               }
            }
         } else {
            File[] found = new File(location).listFiles();
            if (found != null) {
               for (File file : found) {
                  String name = file.getName();
                  if (isScriptFile(name)) {
                     Cookie info = CookieFactory.create();
                     info.set("rsb:fullpath", file.getAbsolutePath());
                     info.set("rsb:filename", name);
                     files.put(name, info);
                  }
               }
            }
         }
      }
      // Embedded entries from the index are added unless ExcludeEmbeddedSchemas is true.
      if (!config.getBoolean("ExcludeEmbeddedSchemas", false)) {
         for (String name : getEntryIndex().getEmbeddedEntries().getNames()) {
            if (isScriptFile(name)) {
               Cookie info = CookieFactory.create();
               info.set("rsb:fullpath", null);
               info.set("rsb:filename", name);
               files.put(name, info);
            }
         }
      }
      return files.values();
   }

   private String stripExtension(String fileName) {
      // Cuts at the last '.' (char 46), e.g. Orders.rsd gives Orders; a name with no dot, or with
      // only a leading dot, is returned unchanged.
      int lastIndexOf = fileName.lastIndexOf(46);
      if (lastIndexOf > 0) {
         return fileName.substring(0, lastIndexOf);
      }
      return fileName;
   }

   private boolean isHidden(OperationInfo opInfo) throws ConfigException {
      boolean hidden = false;
      // Looks for an IsHidden key, in any case, among the other params; if several keys match, the
      // last one enumerated decides. No params means not hidden.
      if (opInfo.otherParams != null && opInfo.otherParams.size() > 0) {
         Enumeration keys = opInfo.otherParams.keys();
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) opInfo.otherParams.get(key);
            if (StringUtil.equalsIgnoreCase("IsHidden", key)) {
               hidden = StringUtil.toBoolean(value, false);
            }
         }
      }
      return hidden;
   }

   /**
    * Appends one ProcedureParamInfo to params for each usable header of a procedure script,
    * numbering the parameters from 0.
    */
   private void addProcedureParams(String catalog, String schema, String procedureName,
         List<Cookie> chunkHeaders, List<ProcedureParamInfo> params) throws ConfigException {
      // A summary header replaces the procedure name with its info:title for every parameter that
      // follows it; the summary itself adds no row.
      String title = procedureName;
      int ordinal = 0;
      for (Cookie hdr : chunkHeaders) {
         String type = hdr.get("info:type");
         if (type != null && type.equalsIgnoreCase("summary")) {
            title = hdr.get("info:title");
            continue;
         }
         String name = hdr.get("info:name");
         String dataType = hdr.get("info:datatype");
         String description = hdr.get("info:description");
         String isArray = "false";
         boolean required = StringUtil.toBoolean(hdr.get("info:required"), false);
         // The * header is skipped.
         if (name.equals("*")) {
            continue;
         }
         // As with columns, a trailing # marks an array parameter and is stripped from the name.
         if (name.endsWith("#")) {
            name = name.substring(0, name.length() - 1);
            isArray = "true";
         }
         String columnSize = hdr.get("info:columnsize");
         // Column size defaults to the string 2000 when the header has none.
         if (columnSize == null || columnSize.length() <= 0) {
            columnSize = "2000";
         }
         String paramType;
         // Input headers become IN parameters; any other header uses its info:paramType, or
         // RESULT_COLUMN when that is empty.
         if ("input".equalsIgnoreCase(type)) {
            paramType = "IN";
         } else {
            String declaredType = hdr.get("info:paramType");
            paramType = StringUtil.isNullOrEmpty(declaredType) ? "RESULT_COLUMN" : declaredType;
         }
         ArrayList props = new ArrayList<>();
         addProperty(props, "IsArray", isArray);
         // Output headers are also flagged IsResultOutput.
         if (StringUtil.equalsIgnoreCase("output", type)) {
            addProperty(props, "IsResultOutput", "true");
         }
         String[] otherNames = hdr.findNames("other:*");
         for (int i = 0; i < otherNames.length; i++) {
            addProperty(props, otherNames[i], hdr.get(otherNames[i]));
         }
         // The given catalog is kept only when it is non-empty and the driver supports multiple
         // catalogs; otherwise the configured catalog is used. Schema follows the same rule. The
         // replacement carries over to later headers in the same call.
         if (StringUtil.isNullOrEmpty(catalog)
               || !DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleCatalogs, false)) {
            catalog = config.getCatalog();
         }
         if (StringUtil.isNullOrEmpty(schema)
               || !DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportsMultipleSchemas, false)) {
            schema = config.getSchema();
         }
         params.add(SchemaUtil.createParameter(catalog, schema, title, name, paramType, required, dataType,
               columnSize, null, description, ordinal++, props));
      }
   }

   /**
    * Lists the script tables or views whose type matches tableType, then adds the delegate entries
    * whose keys no script used.
    */
   private TableInfo[] getTablesOfType(String catalog, String schemaPattern,
         String tableNamePattern, TableType tableType) throws Exception {
      NameValueSet[] catSchemas = getCatalogSchemaPairs(catalog, schemaPattern);
      List entries = listScriptFiles();
      // Records the key of every script entry, across all pairs, whether or not it matched.
      Hashtable seen = new Hashtable<>();
      TableCollector coll = new TableCollector();
      EntryIndex index = getEntryIndex();
      for (Cookie info : (List<Cookie>) entries) {
         String fileName = info.get("rsb:filename");
         if (!StringUtil.endsWith(fileName, ".rsd", true)) {
            continue;
         }
         EntryInfo entryInfo = index.find(fileName);
         if (entryInfo != null) {
            OperationInfo opInfo = index.getImage(entryInfo).header.getOperationInfo();
            if (opInfo != null) {
               String tableName;
               if (2 == entryInfo.version) {
                  tableName = opInfo.title.replace(" ", "");
               } else {
                  tableName = stripExtension(fileName);
               }
               boolean isHidden = false;
               ArrayList props = new ArrayList<>();
               // A script with an isinternal other param is left out entirely and is not recorded
               // in seen.
               if (opInfo.otherParams != null && opInfo.otherParams.size() > 0) {
                  // Internal tables are not listed
                  if (opInfo.otherParams.containsKey("isinternal")) {
                     continue;
                  }
                  Enumeration keys = opInfo.otherParams.keys();
                  while (keys.hasMoreElements()) {
                     String key = (String) keys.nextElement();
                     String value = (String) opInfo.otherParams.get(key);
                     if (StringUtil.equalsIgnoreCase("IsHidden", key)) {
                        isHidden = StringUtil.toBoolean(value, false);
                     }
                     // Every other param is kept as a property prefixed other:, e.g. key IsHidden
                     // becomes other:IsHidden.
                     addProperty(props, "other:" + key, value);
                  }
               }
               // The script's methods decide whether it counts as a table or a view; an invalid
               // methods list throws and aborts the whole listing.
               TableType scriptType = parseTableType(opInfo.methods);
               boolean isMatch = scriptType == tableType;
               // The name filter is an exact match ignoring case, not a wildcard.
               if (tableNamePattern != null && !StringUtil.equalsIgnoreCase(tableNamePattern, tableName)) {
                  isMatch = false;
               }
               String properties = StringUtil.isNullOrEmpty(opInfo.properties) ? null : opInfo.properties;
               String remarks = StringUtil.isNullOrEmpty(opInfo.description) ? "" : opInfo.description;
               for (NameValueSet pair : catSchemas) {
                  String cat = pair.getName();
                  String schema = pair.getValue();
                  // typeName follows the script's own type, so for matched rows it always agrees
                  // with tableType.
                  String typeName = scriptType == TableType.ST_TABLE ? "TABLE" : "VIEW";
                  TableInfo table = new TableInfo(cat, schema, tableName, typeName, properties, remarks, isHidden,
                        props);
                  // Recorded even when not matched, so a delegate table sharing the key of a
                  // script view is dropped from a table listing, and the other way round.
                  seen.put(tableKey(table), table);
                  if (isMatch) {
                     coll.add(table);
                  }
               }
            }
         }
      }
      // Script rows are sorted; delegate rows follow them unsorted.
      coll.sort();
      List rv = coll.toList();
      if (this.delegate != null) {
         TableInfo[] delegateTables;
         if (tableType == TableType.ST_VIEW) {
            delegateTables = this.delegate.getViews(catalog, schemaPattern, tableNamePattern);
         } else {
            delegateTables = this.delegate.getTables(catalog, schemaPattern, tableNamePattern);
         }
         if (delegateTables != null) {
            // Script tables take precedence over delegate tables of the same name
            for (TableInfo table : delegateTables) {
               // Each added delegate key is recorded as well, so duplicates within the delegate's
               // own results are dropped.
               if (!seen.containsKey(tableKey(table))) {
                  rv.add(table);
                  seen.put(tableKey(table), table);
               }
            }
         }
      }
      return (TableInfo[]) rv.toArray(new TableInfo[rv.size()]);
   }

   /**
    * Builds a lower-case key from catalog, schema and name, preferring the InternalTableName
    * property; e.g. catalog Main, schema Dbo and table Orders give main.dbo.orders. Empty parts
    * are left out together with their dot.
    */
   private static String tableKey(TableInfo table) {
      StringBuilder builder = new StringBuilder();
      if (!StringUtil.isNullOrEmpty(table.getCatalog())) {
         builder.append(table.getCatalog() + ".");
      }
      if (!StringUtil.isNullOrEmpty(table.getSchema())) {
         builder.append(table.getSchema() + ".");
      }
      String name = table.getProperty("InternalTableName");
      if (name == null) {
         name = table.getName();
      }
      builder.append(name);
      return builder.toString().toLowerCase();
   }

   // A script with any write method is a table, a GET-only script is a view.
   private static TableType parseTableType(String methods) throws ConfigException {
      // A single method must be GET, which gives a view; any other single value, e.g. POST,
      // throws.
      if (methods != null && !methods.isEmpty()) {
         if (!methods.contains(",")) {
            if (methods.equalsIgnoreCase("GET")) {
               return TableType.ST_VIEW;
            }
            throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.",
                  new Object[]{methods});
         }
         boolean hasGet = false;
         boolean hasGetDeleted = false;
         boolean hasPost = false;
         boolean hasMerge = false;
         boolean hasDelete = false;
         // A list is split on commas and spaces and must include GET; any POST, MERGE or DELETE
         // makes it a table. E.g. GET,POST gives a table, GET,GETDELETED gives a view and
         // POST,DELETE throws.
         for (String method : StringUtil.split(methods, true, ", ")) {
            if (method.equalsIgnoreCase("GET")) {
               hasGet = true;
            } else if (method.equalsIgnoreCase("GETDELETED")) {
               hasGetDeleted = true;
            } else if (method.equalsIgnoreCase("POST")) {
               hasPost = true;
            } else if (method.equalsIgnoreCase("MERGE")) {
               hasMerge = true;
            } else if (method.equalsIgnoreCase("DELETE")) {
               hasDelete = true;
            }
         }
         if (!hasGet) {
            throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.",
                  new Object[]{methods});
         }
         return hasPost || hasMerge || hasDelete ? TableType.ST_TABLE : TableType.ST_VIEW;
      }
      // Null or empty methods give a view.
      return TableType.ST_VIEW;
   }

   private static boolean isReservedInfoKey(String name) {
      // Compares names ignoring case; initReservedKeys must have run first.
      for (int i = 0; i < RESERVED_INFO_KEYS.length; i++) {
         if (StringUtil.equalsIgnoreCase(RESERVED_INFO_KEYS[i], name)) {
            return true;
         }
      }
      return false;
   }

   private static void initReservedKeys() {
      // Filled once; the list names the header attributes that addColumns already maps to
      // ColumnDescriptor fields.
      if (RESERVED_INFO_KEYS == null) {
         RESERVED_INFO_KEYS = new String[]{"info:type", "info:name", "info:datatype", "info:iskey",
               "info:isreadonly", "info:isnullable", "info:description", "info:columnsize", "info:scale",
               "info:references"};
      }
   }

   // Builds the script info from the operation header and the script's "set" statements.
   private static Cookie buildScriptInfo(OrderedImageImpl image) throws ConfigException {
      Cookie info = CookieFactory.create();
      OperationInfo opInfo = image.header.getOperationInfo();
      // Header values go under rsb: keys and each other param under other:, e.g. isinternal
      // becomes other:isinternal.
      if (opInfo != null) {
         info.set("rsb:opname", opInfo.getOperation());
         info.set("rsb:methods", opInfo.methods);
         info.set("rsb:properties", opInfo.properties);
         info.set("rsb:description", opInfo.description);
         if (opInfo.otherParams != null && opInfo.otherParams.size() > 0) {
            Enumeration keys = opInfo.otherParams.keys();
            while (keys.hasMoreElements()) {
               String key = (String) keys.nextElement();
               info.set("other:" + key, (String) opInfo.otherParams.get(key));
            }
         }
      }
      // Only set elements that are direct children of a top-level ScriptFrame node are read;
      // deeper ones are not.
      if (image.root != null) {
         for (int i = 0; i < image.root.getChildCount(); i++) {
            OperationNode node = image.root.getChild(i);
            if (node != null && node.element instanceof ScriptFrame) {
               for (int j = 0; j < node.getChildCount(); j++) {
                  OperationNode child = node.getChild(j);
                  if (child != null && child.element instanceof SetElement) {
                     String attr = null;
                     String value = null;
                     // The attr and value attributes are matched by name, ignoring case.
                     for (Object token : child.attributes) {
                        if (token instanceof XmlNode2) {
                           XmlNode2 attribute = (XmlNode2) token;
                           if (StringUtil.equalsIgnoreCase("attr", attribute.getName())) {
                              attr = attribute.getValue();
                              continue;
                           }
                           if (StringUtil.equalsIgnoreCase("value", attribute.getName())) {
                              value = attribute.getValue();
                           }
                        }
                     }
                     // A set with an empty attr or no value is ignored, but an empty value is
                     // still recorded; e.g. attr format with value json becomes set:format, which
                     // executeScript later reads.
                     if (!StringUtil.isNullOrEmpty(attr) && value != null) {
                        info.set("set:" + attr, value);
                     }
                  }
               }
            }
         }
      }
      return info;
   }

   private static boolean isScriptFile(String fileName) throws ConfigException {
      // Accepts .rsd or .rsb endings in any case but never a system name, so system scripts stay
      // out of every listing.
      if (!StringUtil.endsWith(fileName, ".rsd", true) && !StringUtil.endsWith(fileName, ".rsb", true)) {
         return false;
      }
      if (SchemaUtil.isSystemName(fileName)) {
         return false;
      }
      return true;
   }

   // Lists the catalog/schema pairs that match the given filters.
   private NameValueSet[] getCatalogSchemaPairs(String catalog, String schemaPattern) throws Exception {
      List pairs = new ArrayList<>();
      String defaultCatalog = config.getCatalog();
      String defaultSchema = config.getSchema();
      // With both multiple catalogs and multiple schemas, each catalog contributes its configured
      // schemas that pass the schema filter; when no catalogs are configured, a single null
      // catalog stands in.
      if (config.isEnabled(DriverOption.SupportsMultipleCatalogs)
            && config.isEnabled(DriverOption.SupportsMultipleSchemas)) {
         CatalogInfo[] catalogs = config.getCatalogs();
         int count = catalogs == null ? 1 : catalogs.length;
         for (int i = 0; i < count; i++) {
            String cat = null;
            if (catalogs != null) {
               cat = catalogs[i].getName();
               if (catalog != null && !StringUtil.equalsIgnoreCase(catalog, cat)) {
                  continue;
               }
            }
            NameValueSet[] schemas = config.getSchemas(cat);
            for (int j = 0; schemas != null && j < schemas.length; j++) {
               NameValueSet pair = schemas[j];
               if (schemaPattern == null || StringUtil.equalsIgnoreCase(schemaPattern, pair.getValue())) {
                  // A schema pair without a catalog name gets the current catalog filled in.
                  if (pair.getName() == null) {
                     pair = NameValueSet.withNameValue(pair, cat, pair.getValue());
                  }
                  pairs.add(pair);
               }
            }
         }
      } else if (config.isEnabled(DriverOption.SupportsMultipleCatalogs)) {
         CatalogInfo[] catalogs = config.getCatalogs();
         if (catalogs != null && catalogs.length > 0) {
            for (CatalogInfo cat : catalogs) {
               // Multiple catalogs only: each matching catalog is paired with the default schema,
               // and the schema filter must equal that default.
               if ((catalog == null || StringUtil.equalsIgnoreCase(catalog, cat.getName()))
                     && (schemaPattern == null || StringUtil.equalsIgnoreCase(schemaPattern, defaultSchema))) {
                  pairs.add(new NameValueSet(cat.getName(), defaultSchema, null));
               }
            }
         }
      } else if (config.isEnabled(DriverOption.SupportsMultipleSchemas)) {
         NameValueSet[] schemas = config.getSchemas(defaultCatalog);
         for (int i = 0; schemas != null && i < schemas.length; i++) {
            NameValueSet pair = schemas[i];
            // Multiple schemas only: the catalog filter must equal the default catalog, and each
            // matching schema is paired with it.
            if (catalog == null || StringUtil.equalsIgnoreCase(catalog, defaultCatalog)) {
               if (pair.getName() == null) {
                  pair = NameValueSet.withNameValue(pair, defaultCatalog, pair.getValue());
               }
               if (schemaPattern == null || StringUtil.equalsIgnoreCase(schemaPattern, pair.getValue())) {
                  pairs.add(pair);
               }
            }
         }
      } else if ((catalog == null || StringUtil.equalsIgnoreCase(catalog, defaultCatalog))
            && (schemaPattern == null || StringUtil.equalsIgnoreCase(schemaPattern, defaultSchema))) {
         // Neither option: at most one pair, the defaults, added only when both filters are null
         // or equal them; e.g. catalog filter Other with default catalog Main gives no pairs.
         pairs.add(new NameValueSet(defaultCatalog, defaultSchema, null));
      }
      return (NameValueSet[]) pairs.toArray(new NameValueSet[pairs.size()]);
   }
}
