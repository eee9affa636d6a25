/*
 * Executes an INSERT in one of three modes chosen during preparation. It either makes one direct
 * provider call, stages several VALUES rows in a memory table and copies them with one INSERT ...
 * SELECT, or runs one parameterized INSERT per row. `onInit` checks permissions and batch support,
 * `prepareExecution` applies rewrites and picks the mode, and `createResult` dispatches on it.
 * `postProcess` reduces the provider result to an update count plus rows, which it stores as the
 * connection's last batch. INSERT ... SELECT statements stay in direct mode and manage the bulk
 * manager's results table.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class InsertStatementExecutor extends AbstractQueryStatement
{
   /**
    * Modes are chosen by `chooseMode` in `prepareExecution` and dispatched in `createResult`;
    * `mode3` holds the current choice.
    */
   public static final int MODE_DIRECT = 0;

   public static final int MODE_MEMORY_TABLE = 1;

   public static final int MODE_ROW_BY_ROW = 2;

   protected int mode3 = MODE_DIRECT;

   /**
    * Target table metadata, fetched lazily by `getColumns` at most once per executor.
    */
   protected ColumnDescriptor[] columns;

   public InsertStatementExecutor()
   {
   }

   @Override
   public void close() throws Exception
   {
      // A cancelled INSERT ... SELECT drops its source table from the bulk rows manager, but only
      // if that table still exists.
      if (this.hasTableSource() && this.cancelRequested)
      {
         BulkRowsManager cache = this.connection.getBulkRowsManager();
         SqlSource table = this.getSourceTable();

         if (table != null && cache.tableExists(table))
            cache.dropTable(table);
      }

      super.close();
   }

   protected int getMode2()
   {
      return this.mode3;
   }

   @Override
   protected RecordSource createResult() throws Exception
   {
      if (this.mode3 == MODE_DIRECT)
         return this.executeDirect();
      else if (this.mode3 == MODE_MEMORY_TABLE)
         return this.executeViaMemoryTable();
      else
         return this.executeRowByRow();
   }

   protected RecordSource executeDirect() throws Exception
   {
      RecordSource result = null;

      // Read-only connections reject inserts unless they run in passthrough mode.
      if (this.connection.getBooleanProperty("readonly", false) && !this.connection.isPassthrough())
         throw ErrorFactory.create("ExecuteException", "The read-only data source supports only SELECT queries.", new Object[0]);

      DataProvider ds = this.getDataSource();

      try
      {
         // A prepared request is reused as is; otherwise the target table is resolved first so
         // that `updateCache` invalidates the right table.
         if (this.preparedCache != null)
            result = ds.execute(this.preparedCache, this.params, this.mode);
         else
         {
            this.tableRef = this.computeTableRef();
            result = ds.execute(new ServiceRequest(this.query, this.resultType, null, this.getCursorName()), this.params, this.mode);
         }

         // The session cache is invalidated only after the provider call succeeds.
         this.updateCache();
         return result;
      }
      catch (Exception ex)
      {
         // Closes a result already obtained before rethrowing, and ignores a close failure so the
         // original exception is the one that propagates.
         if (result != null)
         {
            try
            {
               result.close();
            }
            catch (Exception internal)
            {
               ;
            }
         }

         throw ex;
      }
   }

   @Override
   protected void beginExecution() throws Exception
   {
      // For INSERT ... SELECT, the results table is dropped or created before base setup runs.
      if (this.hasTableSource())
         this.finishTransaction(this.isUseNewBatch("DROP_MEMORY_TABLE"));

      super.beginExecution();
   }

   @Override
   protected void prepareExecution() throws Exception
   {
      if (!this.connection.isPassthrough())
      {
         this.applyDatetimeFormat();

         // Rewrites may replace the query, so the target table reference is recomputed.
         if (this.applyRewrites())
            this.tableRef = this.computeTableRef();

         // Only plain VALUES inserts get a mode; INSERT ... SELECT keeps `MODE_DIRECT`.
         if (!this.hasTableSource())
            this.mode3 = this.chooseMode(this.getSqlBuilder(), this.query.getCall());
      }
   }

   @Override
   protected void onInit() throws Exception
   {
      super.onInit();

      // Checked only once initialized, and only when the query really contains an INSERT.
      if (this.initialized && !this.connection.isOperationAllowed(2) && this.query.getInsert() != null)
         throw ErrorFactory.create("InsertStatement", "The provider does not allow the \"{0}\" operation.", new Object[] { "INSERT" });

      // INSERT ... SELECT on a non-passthrough connection requires bulk-insert batch support.
      if (!this.connection.isPassthrough() && this.hasTableSource() && !this.isBulkInsertMode())
         throw ErrorFactory.create("", ErrorFactory.localize("Batch operations are not supported."), new Object[0]);
   }

   @Override
   protected RecordSource postProcess(RecordSource result) throws Exception
   {
      List rows = null;
      RecordSource mainResult = super.postProcess(result);
      int[] count = new int[] { 0 };

      // Under the new result-set policy only the update count is returned, and no rows or last
      // batch are recorded.
      if (DriverSettings.GLOBAL.getNamedFlag(DriverOption.UseNewResultSetPolicy, false))
      {
         try
         {
            count[0] = mainResult.getUpdateCount();
         }
         finally
         {
            mainResult.close();
         }

         return new EmptyResult(count[0]);
      }

      Object bobj = this.getAttribute("batchid");
      String batchId = bobj != null ? bobj + "" : null;

      try
      {
         // `collectRows` writes the affected count into `count[0]`; the one-element array serves
         // as an out parameter.
         rows = this.collectRows(mainResult, count);
      }
      finally
      {
         // Close failures are swallowed so that the rows already collected are still returned.
         try
         {
            mainResult.close();
         }
         catch (Exception ex)
         {
            ;
         }
      }

      // Stores the target table, query, batch id and returned rows as the connection's last batch.
      this.connection.setLastBatch(new LastBatch(this.tableRef, this.query, batchId, rows));
      return new EmptyResult(rows, count[0]);
   }

   @Override
   public boolean applyRewrites() throws Exception
   {
      // The normalizer may replace the query before the base rewrites run on it.
      if (!this.connection.isPassthrough() && (new QueryNormalizer(this.connection)).requiresRewrite(this.query))
         this.replaceQuery(this.query);

      return super.applyRewrites();
   }

   protected boolean hasTableSource()
   {
      return this.query != null && this.query.getInsert() != null && this.query.getInsert().getSelectSource() != null;
   }

   protected SqlSource getSourceTable()
   {
      if (this.query != null && this.query.getInsert() != null && this.query.getInsert().getSelectSource() != null)
         return this.query.getInsert().getSelectSource().getTable();

      return null;
   }

   protected boolean isBulkInsertMode()
   {
      // Bulk mode needs batch support matching BULK_INSERT and a BatchOperationMode other than
      // "General", compared case-insensitively.
      return StringUtil.matches(this.connection.getBatchSupport(this.query.getCall()), "BULK_INSERT") && !StringUtil.equalsIgnoreCase("General", this.connection.getNamedValue(DriverOption.BatchOperationMode, null));
   }

   protected String buildInsertSql(CloneableList<? extends Expression> columns, ColumnDescriptor[] columns2) throws Exception
   {
      String cols = null;
      StringBuilder result = new StringBuilder();
      CryptoProviderFactory p = CryptoProviderFactory.getInstance();

      cols = p.formatColumnList(columns);
      // Produces INSERT INTO target (cols) SELECT cols FROM the target's memory table, copying
      // every staged row in one statement.
      result.append("INSERT INTO ").append(p.formatTableName(this.tableRef)).append(" (").append(cols).append(") ").append("SELECT ").append(cols).append(" FROM " + p.formatTableName(DependencyFinder.toMemoryTable(this.tableRef)));

      return result.toString();
   }

   protected int chooseMode(Request request, TableSource method) throws Exception
   {
      if (method instanceof InsertStatement)
      {
         InsertStatement imeth = (InsertStatement) method;

         // For example, one VALUES row runs directly, while three rows use the memory table in
         // bulk mode and row-by-row otherwise.
         if (imeth.getValueRows().size() <= 1)
            return MODE_DIRECT;
         else if (this.isBulkInsertMode())
            return MODE_MEMORY_TABLE;
         else
            return MODE_ROW_BY_ROW;
      }

      return MODE_DIRECT;
   }

   protected ColumnDescriptor[] getColumns(Request request) throws Exception
   {
      // Requires `tableRef` to be set already; later calls return the cached array.
      if (this.columns == null)
         this.columns = request.getColumnMetadata(this.tableRef.getCatalog(), this.tableRef.getSchema(), this.tableRef.getTableName());

      return this.columns;
   }

   protected RecordSource executeInsertRow(Statement2 request, ParameterList params) throws Exception
   {
      TableSource method = request.getCall();
      Statement2 request2;

      // Serializes the call back to SQL and reparses it into a fresh statement, which `bindQuery`
      // attaches to this executor before execution.
      request2 = Statement2.parse((CryptoProviderFactory.getInstance()).toSql(method));
      this.bindQuery(request2);

      return this.getDataSource().execute(new ServiceRequest(request2, this.getResultType(), null, null), params, this.getMode());
   }

   /**
    * If the results table exists it is dropped; otherwise it is created, unless `next` is true.
    */
   protected void finishTransaction(boolean next) throws Exception
   {
      BulkRowsManager cache = this.connection.getBulkRowsManager();

      if (cache.tableExists(BulkRowsManager.resultsTableName))
         cache.dropTable(BulkRowsManager.resultsTableName);
      else if (!next)
         cache.createResultsTable();
   }

   private RecordSource executeViaMemoryTable() throws Exception
   {
      String query;
      InsertStatement insertMethod = this.query.getInsert();
      SqlSource table = this.tableRef;
      ArgumentList<Expression> columnExprs = insertMethod.getColumnExpressions();
      BulkRowsManager cache = this.connection.getBulkRowsManager();
      ValueFormatter formatter = this.connection.getValueFormatter();

      try
      {
         // The staging table gets only those target columns that the INSERT names.
         cache.createTable(table, filterColumns(insertMethod.getColumnExpressions(), this.getColumns(this.getSqlBuilder())));

         int index = 0;
         // Maps each lowercased column name to its position in the INSERT column list, so
         // positional row values line up with their columns.
         HashMap columnOffsets = new HashMap();

         for (Expression colExpr : columnExprs)
         {
            columnOffsets.put(colExpr.getName().toLowerCase(), index++);
         }

         ArgumentList list = insertMethod.getValueRows();

         for (int ii = 0; ii < list.size(); ii++)
         {
            Expression[] values = (Expression[]) list.get(ii);
            Vector newValues = new Vector();

            for (int jj = 0; jj < values.length; jj++)
            {
               // Only values wrapped as `ExpressionWrapper` are formatted and staged.
               if (values[jj] instanceof ExpressionWrapper)
                  newValues.add(formatter.format(((ExpressionWrapper) values[jj]).getValue()));
            }

            Cookie pack = RowSetFactory.createRowSet();
            pack.setPositional(true);
            pack.setColumnIndexes(columnOffsets);
            pack.setValues(newValues);
            cache.insertRow(table, pack);
         }

         query = this.buildInsertSql(columnExprs, null);
         // Resets the results table before the copy statement runs.
         this.finishTransaction(this.isUseNewBatch("DROP_MEMORY_TABLE"));

         return this.executeInsertRow(Statement2.parse(query), null);
      }
      finally
      {
         // The staging table is dropped and the manager reset whether the copy succeeds or fails.
         cache.dropTable(table);
         cache.reset();
      }
   }

   private RecordSource executeRowByRow() throws Exception
   {
      InsertStatement insertMethod = this.query.getInsert();
      ArgumentList<Expression> columnExprs = insertMethod.getColumnExpressions();
      ColumnDescriptor[] columns = filterColumns(columnExprs, this.getColumns(this.getSqlBuilder()));
      ArgumentList list = insertMethod.getValueRows();
      StringBuilder insert = new StringBuilder();
      CryptoProviderFactory p = CryptoProviderFactory.getInstance();

      // Builds one statement with named placeholders; for example, columns id and name give VALUES
      // (@id, @name).
      insert.append("INSERT INTO ").append(this.tableRef.getQualifiedName()).append(" (").append(p.formatColumnList(columnExprs)).append(") VALUES (");

      for (int ii = 0; ii < columnExprs.size(); ii++)
      {
         if (ii != 0)
            insert.append(", ");

         insert.append("@" + columnExprs.get(ii).getName());
      }

      insert.append(")");
      int count = 0;

      for (int ii = 0; ii < list.size(); ii++)
      {
         Expression[] values = (Expression[]) list.get(ii);
         ParameterList recordParams = new ParameterList();

         for (int jj = 0; jj < values.length; jj++)
         {
            // Every value must be an `ExpressionWrapper`, since any other expression fails this
            // cast.
            Object value = ((ExpressionWrapper) values[jj]).getValue();

            // Relies on `columns` following the INSERT column order, which `filterColumns` keeps,
            // so that each parameter gets its column's type.
            recordParams.add(new Parameter(columnExprs.get(jj).getName(), columns[jj].getType(), value));
         }

         RecordSource rows = null;

         try
         {
            // Each row runs as its own statement, the update counts are summed, and every result
            // is closed.
            rows = this.executeInsertRow(Statement2.parse(insert.toString()), recordParams);
            count += rows.getUpdateCount();
         }
         finally
         {
            if (rows != null)
               rows.close();
         }
      }

      return new EmptyResult(count);
   }

   private ColumnDescriptor[] filterColumns(ArgumentList<Expression> names, ColumnDescriptor[] columns)
   {
      TableMeta metadata = new TableMeta();

      // The output follows the order of `names`; unmatched names are dropped, and a name that
      // matches several metadata columns adds each of them.
      for (Expression coName : names)
      {
         for (ColumnDescriptor metaColumn : columns)
         {
            if (StringUtil.equalsIgnoreCase(coName.getName(), metaColumn.getName()))
               metadata.addColumn(metaColumn);
         }
      }

      return metadata.toArray();
   }

   private List<Cookie> collectRows(RecordSource result, int[] count) throws Exception
   {
      // -1 marks that no row reported an affected count.
      int affectedRowsResult = -1;
      List rows = null;
      List bulkRows = this.readRows(result);

      if (bulkRows != null)
      {
         for (Cookie row : (List<Cookie>) bulkRows)
         {
            if (rows == null)
               rows = new ArrayList();

            // A row flagged `@isnonquery` supplies the count from its `affectedrows` value; a
            // later flagged row overrides an earlier one.
            if (row.get("@isnonquery") != null)
               affectedRowsResult = StringUtil.parseInt(row.get("affectedrows"), 1);

            rows.add(row);
         }
      }

      if (affectedRowsResult == -1)
         affectedRowsResult = (rows == null ? result.getUpdateCount() : rows.size());

      count[0] = affectedRowsResult;
      return rows;
   }

   private List<Cookie> readRows(RecordSource result) throws Exception
   {
      // Known result types hand back their stored row lists directly; any other source is read row
      // by row.
      if (result instanceof QueryResultSet)
         return (List) ((QueryResultSet) result).getRowsList();
      else if (result instanceof EmptyResult)
         return (List) ((EmptyResult) result).getRows();

      List list = null;

      while (result.next())
      {
         if (list == null)
            list = new ArrayList();

         Cookie row = RowSetFactory.createRowSet();

         for (ColumnDescriptor column : result.getColumns())
         {
            Object value = result.getValue(column.getOrdinal());
            String columnName = column.getName();
            String svalue = null;

            // Each value is stored as its string form, and nulls stay null; the method returns
            // null when there are no rows.
            if (value != null)
               svalue = value + "";

            row.put(columnName, svalue);
         }

         list.add(row);
      }

      return list;
   }

   private void updateCache() throws ServiceException
   {
      try
      {
         SessionManager rs = this.connection.getSessionManager();

         if (rs != null)
            rs.invalidate(this.tableRef);
      }
      catch (Exception ex)
      {
         // An invalidation failure is logged at level 4 and does not fail the insert.
         this.connection.logMessage(Messages.format("Cache failed: {0}", new Object[] { StringUtil.describe(ex) }), 4);
      }
   }

   private String buildErrorMessage(Cookie result) throws Exception
   {
      String message = "";
      String isSuccess = result.get("Success");
      String errMess = result.get("ErrorMessage");
      String errCode = result.get("ErrorStatusCode");

      // For example, Success "false" with code 500 and message "x" gives "500:x", and with no code
      // gives "FAILED"; a successful row gives "".
      if (StringUtil.equalsIgnoreCase("false", isSuccess) || !StringUtil.isNullOrEmpty(errMess))
         message = StringUtil.isNullOrEmpty(errCode) ? "FAILED" : errCode + ":" + errMess;

      return message;
   }
}
