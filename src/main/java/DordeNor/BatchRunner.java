/*
 * Queues data-changing statements as rows in in-memory tables and later runs them as set-based
 * statements, grouped by operation. Each executed statement gets a StatementPlan, which is either
 * the fixed plan set by addStatement or one cached by SQL text. The plan maps the statement to a
 * BatchGroup shared by all statements with the same target table and operation, binds the
 * parameter values into a row of that group's memory table, and records a BatchResult.
 * executeBatch runs the groups in the order insert, upsert, update, delete. It reads a results
 * table to fill in each BatchResult's update count and error. Statements must be queued before
 * executeBatch, and queuing after an executed batch first clears it.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Collects batch statements in memory tables and runs them grouped by operation.
 */
public class BatchRunner implements BatchHandler, KeyedExecutor
{
    /**
     * Static and shared by every instance; the first constructor to run reads it from the global
     * settings, and later instances reuse that value. bindParameters uses it to format non-raw
     * parameter values.
     */
    private static String datetimeFormat = null;

    private Request2 connection;
    /**
     * Groups keyed by the upper-cased bracket-quoted memory table name (see StatementPlan.toKey).
     * Each key stands for one target table plus one operation.
     */
    private Hashtable<String, BatchGroup> batchGroups;
    /**
     * Plans cached by exact SQL text, so two different texts for the same table get separate plans
     * but share one BatchGroup.
     */
    private Hashtable<String, StatementPlan> statementPlans;
    /**
     * One BatchResult per queued statement, in call order; executeBatch returns update counts in
     * this same order.
     */
    private List<BatchResult> batchResults;
    /**
     * Set only after a successful executeBatch. Both executeBatch and executeWithParameters check
     * it to avoid re-running a batch or mixing old and new rows.
     */
    private boolean batchExecuted;
    /**
     * Sent as the "batchid" attribute of every generated statement, and increased after each
     * executeBatch attempt, whether it succeeds or fails.
     */
    private int batchNumber = 1;
    private BatchStatement memoryTables;
    /**
     * Non-null once addStatement has succeeded. From then on every executed statement uses this
     * one plan, and clearBatch keeps groups and plans instead of dropping them.
     */
    private StatementPlan currentPlan;
    /**
     * This flag and the next two are switched on only by matching entries of the UseNewBatch
     * option.
     */
    private boolean nullValueMode;
    private boolean dropMemoryTable;
    private boolean vectorItemForLastResult;
    /**
     * Null-conversion bit sets passed to applyNullRule, one for inserts and one for updates. Other
     * operations always use rule 0, which means no conversion.
     */
    private int insertNullRule;
    private int updateNullRule;
    private Locale locale;

    /**
     * When true, executeGroups stores the results-table rows in lastResults so getResultKeys can
     * return them.
     */
    private boolean keepResults = true;
    private List<Cookie> lastResults;

    /**
     * The connection supplies the memory database, locale and logger for the whole life of the
     * runner.
     */
    public BatchRunner(Request2 connection)
    {
        if (datetimeFormat == null)
        {
            datetimeFormat = DriverSettings.GLOBAL.getNamedValue(
                DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz");
        }                               

        this.connection = connection;
        batchGroups = new Hashtable<String, BatchGroup>();
        statementPlans = new Hashtable<String, StatementPlan>();
        batchResults = new ArrayList<BatchResult>();
        batchExecuted = false;
        memoryTables = connection.getMemoryDatabase();
        nullValueMode = false;
        dropMemoryTable = false;
        vectorItemForLastResult = false;
        insertNullRule = 0;
        updateNullRule = 0;

        locale = connection.getSettings().getLocale();

        // Entries are matched case-insensitively and unknown entries are ignored. For example
        // {"null_value", "DROP_MEMORY_TABLE"} turns on nullValueMode and dropMemoryTable, and
        // leaves vectorItemForLastResult false.
        String[] values =
        DriverSettings.GLOBAL.getNamedValue(DriverOption.UseNewBatch, (String[]) null);
        if (values != null)
        {
            for (String value : values)
            {
                if (value.equalsIgnoreCase("NULL_VALUE"))
                {
                    nullValueMode = true;
                }
                else if (value.equalsIgnoreCase("DROP_MEMORY_TABLE"))
                {
                    dropMemoryTable = true;
                }
                else if (value.equalsIgnoreCase(
                    "VECTOR_ITEM_FOR_LAST_RESULT"))
                {
                    vectorItemForLastResult = true;
                }
            }
        }
    }

    /**
     * Does work only while no fixed plan exists, so later calls do nothing and the runner stays
     * bound to the first statement's plan. currentPlan is assigned only after prepare succeeds, so
     * a failed call leaves the runner unbound.
     */
    public void addStatement(Statement2 statement)
        throws Exception
    {
        if (currentPlan == null)
        {
            // Validation runs before planning, so a rejected statement never creates a plan or a
            // group.
            StatementValidator.validate(statement, connection);
            StatementPlan plan = new StatementPlan();
            try
            {
                plan.prepare(statement.getTableSource(), batchGroups);
            }
            catch (Exception ex)
            {
                // Wraps any planning failure in a message that names the statement's SQL and keeps
                // the original exception as the cause.
                throw new Exception(Messages.format(
                    "The query cannot be executed: {0} is not supported.",
                    new Object[] { statement.getSql() }), ex);
            }
            currentPlan = plan;

            LogSink2 log = connection.getLogger();
            if (log != null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Inserting data into memory table ").append(
                    plan.getGroup().memoryTable.getDisplayName()).append(".");
                sb.append(" Query:").append(
                    statement.getTableSource().toString()).append(".");
                connection.log(sb.toString(), 4);
            }
        }
    }

    /**
     * Setting false stops executeGroups from replacing lastResults, so getResultKeys keeps
     * returning whatever it last held, or null after clearBatch.
     */
    public void setKeepResults(boolean keepResults)
    {
        this.keepResults = keepResults;
    }

    @Override
    public void reset()
        throws Exception
    {
        // Clearing the fixed plan first makes clearBatch take its full path, which drops memory
        // tables and forgets all plans and groups.
        currentPlan = null;
        clearBatch();
    }

    @Override
    public List<Cookie> getResultKeys()
    {
        // Holds the rows of the results table from the last group executed with keepResults on. It
        // is null before any such execution and after clearBatch.
        return lastResults;
    }

    @Override
    public void executeStatement(Statement2 statement)
        throws Exception
    {
        // Runs with a null parameter list, so it suits only plans whose values are all constants.
        executeWithParameters(statement, null);
    }

    @Override
    public void executeWithParameters(Statement2 statement, ParameterList parameters)
        throws Exception
    {
        // A batch that was already run is cleared here, so the new row starts a fresh batch
        // instead of being mixed with rows that were already sent.
        if (batchExecuted)
        {
            clearBatch();
        }

        LogSink2 log = connection.getLogger();

        // The fixed plan wins. Otherwise the plan comes from the SQL-text cache, and it is logged
        // only when newly resolved this way.
        StatementPlan plan = currentPlan;
        if (plan == null)
        {
            //create the plan
            plan = getOrCreatePlan(statement);

            if (log != null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Inserting data into memory table ").append(
                    plan.getGroup().memoryTable.getDisplayName()).append(".");
                sb.append(" Query:").append(
                    statement.getTableSource().toString()).append(".");
                connection.log(sb.toString(), 4);
            }
        }

        BatchGroup group = plan.getGroup();

        // The same BatchResult goes into the group's list and the global list. The group list
        // position pairs it with a results row, and the global position gives its slot in
        // executeBatch's return value.
        BatchResult result = new BatchResult(null);
        group.addResult(result);
        batchResults.add(result);

        //insert data in the memory table
        ColumnNameIndex columns = group.getTable(memoryTables);

        Vector vector;

        // With a fixed plan the row is built in the plan's own parameter order and flagged 1.
        // Otherwise it follows the memory table's column order and is flagged 0.
        if (currentPlan != null)
        {
            vector = bindParameters(columns, plan, parameters, false);
            memoryTables.executeBatchRows(columns, plan.getParameters(), vector, 1);
        }
        else
        {
            vector = bindParameters(columns, plan, parameters, true);
            memoryTables.executeBatchRows(columns, plan.getParameters(), vector, 0);
        }

        if (log != null)
        {
            StringBuilder sb = new StringBuilder();

            // In the log, the explicit-null marker shows as EXPLICIT_NULL, a plain null shows as
            // [null], and other values are appended as they are.
            sb.append("Inserted data. Parameters:");
            for (int i = 0; i < vector.size(); i++)
            {
                if (i != 0)
                {
                    sb.append(",");
                }
                if(vector.get(i) == SpecialValues.NULL_VALUE){
                    sb.append("EXPLICIT_NULL");
                }
                else 
                {
                    if (vector.get(i) == null)
                    {
                        sb.append("[null]");
                    } 
                    else
                    {
                        sb.append(vector.get(i));
                    }
                }
            }
            sb.append(".");
            connection.log(sb.toString(), 4);
        }
    }

    /**
     * Has two modes. Without a fixed plan, tables are removed and every plan and group is
     * forgotten. With a fixed plan, groups and plans survive, and only their rows and results are
     * emptied.
     */
    public void clearBatch()
    {
        if (currentPlan == null)
        {
            try
            {
                //clear the memory tables
                if (batchGroups != null)
                {
                    for (Enumeration enumeration = batchGroups.keys();
                        enumeration.hasMoreElements(); )
                    {
                        String key = (String)enumeration.nextElement();
                        BatchGroup group = batchGroups.get(key);
                        if (group != null)
                        {
                            // dropMemoryTable makes the group release its cached table. Otherwise
                            // the table is looked up in the memory database and removed from it
                            // there.
                            if (dropMemoryTable)
                            {
                                group.releaseTable();
                            }
                            else
                            {
                                ColumnNameIndex index =
                                    memoryTables.getOrCreateTable(
                                    group.memoryTable, false);
                                if (index != null)
                                {
                                    memoryTables.removeTable(index);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
            }
            finally
            {
                // Runs even after a swallowed failure, so the next statement always re-plans and
                // re-creates its group.
                statementPlans.clear();
                batchGroups.clear();
            }
        }
        else
        {
            try
            {
                //clear the memory tables
                if (batchGroups != null)
                {
                    for (Enumeration enumeration = batchGroups.keys();
                        enumeration.hasMoreElements(); )
                    {
                        String key = (String)enumeration.nextElement();
                        BatchGroup group = batchGroups.get(key);
                        if (group != null)
                        {
                            // The group's result list must be emptied too, or the next batch would
                            // pair results rows with stale BatchResults.
                            group.getBatchResults().clear();
                            if (dropMemoryTable)
                            {
                                group.releaseTable();
                            }
                            else
                            {
                                ColumnNameIndex index =
                                    memoryTables.getOrCreateTable(
                                    group.memoryTable, false);
                                if (index != null)
                                {
                                    // Only the rows are cleared, and the table stays registered
                                    // for the fixed plan to reuse.
                                    index.clear();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }

        // Resetting the shared lists and the executed flag in both modes makes the next call start
        // an empty batch.
        batchResults.clear();
        lastResults = null;
        batchExecuted = false;
    }

    @Override
    public int[] executeBatch()
        throws Exception
    {
        // A second call without new statements returns an empty array and runs nothing.
        if (batchExecuted)
        {
            return new int[0];
        }

        
        boolean autoCommitUpdated = false;
        try
        {
            // The setting defaults to true. Autocommit is turned off only if it is on now, and
            // autoCommitUpdated becomes true only when a data provider took the change.
            if (connection.getBoolean(
                    "DisableAutoCommitInBatch",true	))
            {
                if (isAutoCommit())
                {
                      autoCommitUpdated = setAutoCommit(false);
                }
            }
        }
        catch(Exception eex){
        	// A failure while changing autocommit is only logged at level 2, and the batch still
        	// runs in whatever commit mode is active.
        	connection.log(eex.getMessage(),2);
        	
        }

        try
        {
            // Groups run by operation in this fixed order. Within one operation the groups run in
            // Hashtable key order, which has no defined sequence.
            executeGroups(BatchGroup.OP_INSERT);
            executeGroups(BatchGroup.OP_UPSERT);
            executeGroups(BatchGroup.OP_UPDATE);
            executeGroups(BatchGroup.OP_DELETE);

            // Commits only when this method turned autocommit off; otherwise committing is left to
            // the caller or to autocommit.
            if (autoCommitUpdated) 
        	{
            	connection.commit();
        	}

            int[] updateCounts = null;
            int count = 0;
            if (batchResults != null)
            {
                count = batchResults.size();
            }
            // Each count is 0 or 1 as set by executeGroups. For example three queued inserts whose
            // results rows say true, false, true give {1, 0, 1}.
            updateCounts = new int[count];
            for (int i = 0; i < count; ++i)
            {
                updateCounts[i] = batchResults.get(i).getUpdateCount();
            }

            // Reached only on success; after a failure the flag stays false, so the same rows can
            // be run again.
            batchExecuted = true;

            return updateCounts;
        }
        catch (Exception ex)
        {
        	// Any failure rolls back and is rethrown as a ConfigException labelled "Batch", with
        	// the original as cause.
        	connection.rollback();
            throw new ConfigException("Batch", 
                    ApplicationException.messageOf(ex), ex);
        }
        finally
        {
            ++batchNumber;

            // Restores autocommit only if this call changed it, on success and on failure alike.
            if (autoCommitUpdated)
            {
            	 setAutoCommit(true);
            }
        }

    }

    /**
     * An out-of-range index gives 0 instead of throwing.
     */
    public int getUpdateCount(int index)
    {
        if (index > -1 && index < batchResults.size())
        {
            return batchResults.get(index).getUpdateCount();
        }

        return 0;
    }

    @Override
    public Exception getError(int index)
    {
        // An out-of-range index gives null, the same as a statement that has no error.
        if (index > -1 && index < batchResults.size())
        {
            return batchResults.get(index).getError();
        }

        return null;
    }

    public int getSize()
    {
        return batchResults.size();
    }

    /**
     * Only insert and update take a rule; any other operation code is ignored.
     */
    public void setNullRule(int operation, int rule) {
        if (BatchGroup.OP_INSERT == operation) {
            insertNullRule = rule;
        } else if (BatchGroup.OP_UPDATE == operation) {
            updateNullRule = rule;
        }
    }

    /**
     * Runs one generated statement per group of the given operation, then pairs the rows of the
     * shared results table with the group's BatchResults.
     */
    private void executeGroups(int operation)
        throws Exception
    {
        int verbosity = connection.getLogLevel();

        List groups = getGroupsByType(operation);
        for (int i = 0; i < groups.size(); ++i)
        {
            BatchGroup group = (BatchGroup)groups.get(i);
            // A group with no cached table has had no row added since it was created or released,
            // so there is nothing to send.
            if (group.cachedResult == null)
            {
                continue;
            }

            AbstractQueryStatement statement = null;

            try
            {
                try
                {
                    //prepare the statement
                    String text = group.buildSql();
                    // The SQL reads from the group's memory table under its "#Temp" name. It is
                    // executed without caching and with an empty parameter list, because all
                    // values come from the memory table.
                    statement = connection.getStatementFactory().createStatement(connection, 1, text);
                    statement.setAttribute("batchid", batchNumber + "");

                    statement.setCacheable(false);
                    statement.execute(ParameterList.EMPTY);
                }
                catch (Exception ex)
                {
                    // The failure is logged at level 0 when logging is on, and then rethrown,
                    // which aborts the remaining groups and makes executeBatch roll back.
                    if (verbosity > 0)
                    {
                        connection.log(ApplicationException.messageOf(ex), 0);
                    }
                    throw ex;
                }

                List<BatchResult> list = group.getBatchResults();
                int listSize = list.size();

                ColumnNameIndex columns = memoryTables.getOrCreateTable(
                    BulkRowsManager.resultsTableName, false);
                // With no results table, every statement of the group counts 0. The continue still
                // passes through the finally block, so the statement is closed.
                if (columns == null)
                {
                    for (int j = 0; j < listSize; ++j)
                    {
                        list.get(j).setUpdateCount(0);
                    }

                    continue;
                }

                List rows = columns.getRows();
                
                // Each group replaces lastResults, so after executeBatch it holds the rows of the
                // last group that had a results table.
                if(keepResults)
                lastResults = rows;

                RowReader columnReader = null;
                int successIndex = -1;
                int errorMessageIndex = -1;
                int errorStatusCodeIndex = -1;
                int affectedIndex = -1;

                // Column positions are looked up only in this mode. Elsewhere they stay -1, so the
                // bulk path below is possible only when vectorItemForLastResult is set and an
                // AffectedRows column exists.
                if (vectorItemForLastResult)
                {
                    columnReader = new TableRowReader(columns);
                    successIndex = columnReader.getColumnIndex("Success");
                    errorMessageIndex = columnReader.getColumnIndex("ErrorMessage");
                    errorStatusCodeIndex = columnReader.getColumnIndex("ErrorStatusCode");
                    affectedIndex = columnReader.getColumnIndex("AffectedRows");
                }

                int rowsSize = rows.size();
                boolean bulkOp = (affectedIndex > -1);
                if (bulkOp)
                {
                    int currentIndex = 0;
                    int affected = 0;
                    int success = 0;
                    String errorStatusCode = null;
                    String errorMessage = null;
                    ConfigException error = null;
                    // Each results row covers the next "affected" statements. For example, rows
                    // (AffectedRows=3, Success=true) and (AffectedRows=2, Success=false,
                    // ErrorMessage="x") over five results give counts 1,1,1,0,0, and the error
                    // goes only to the last two.
                    while (columnReader.next())
                    {
                        // error is reset for every row, so a failed row with an empty message
                        // gives count 0 but no error.
                        error = null;
                        affected = TextUtil.toInt(
                            columnReader.getString(affectedIndex), 0);
                        String value = columnReader.getString(successIndex);
                        if (TextUtil.toBoolean(value, false))
                        {
                            success = 1;
                        }
                        else
                        {
                            success = 0;
                            // A missing status code falls back to "BatchException".
                            errorStatusCode = TextUtil.valueOrDefault(columnReader.getString(
                                errorStatusCodeIndex), "BatchException");
                            errorMessage = columnReader.getString(errorMessageIndex);
                            if (!TextUtil.isEmpty(errorMessage))
                            {
                                error = Messages.error(errorStatusCode,
                                    errorMessage, new Object[0]);
                            }
                        }
                        //"affected" operations were performed and the result is based on a collective execution
                        int bulkOpEndIndex = currentIndex + affected;
                        // The listSize bound stops a row that claims more statements than exist
                        // from reading past the list. Statements that no row covers are left
                        // untouched.
                        for (; (currentIndex < bulkOpEndIndex) &&
                             (currentIndex < listSize); ++currentIndex)
                        {
                            BatchResult result = list.get(currentIndex);
                            result.setUpdateCount(success);
                            result.setError(error);
                        }
                    }
                }
                else
                {
                    // Pairs result j with results row j. Statements beyond the number of rows get
                    // count 0 and no error.
                    for (int j = 0; j < listSize; ++j)
                    {
                        ConfigException error = null;
                        BatchResult result = list.get(j);

                        int success = 0;
                        String successValue = null;
                        String errorMessage = null;
                        String errorStatusCode = null;

                        if (j < rowsSize)
                        {
                            if (vectorItemForLastResult)
                            {
                                // The reader moves forward one row per statement, so row order
                                // must match the group's result order.
                                columnReader.next();
                                successValue = columnReader.getString(successIndex);
                                errorMessage = columnReader.getString(errorMessageIndex);
                                errorStatusCode = columnReader.getString(
                                    errorStatusCodeIndex);
                            }
                            else
                            {
                                // Without the reader, each row is read as a ConfigSource by column
                                // name, and a null row leaves success at 0 with no error.
                                ConfigSource cookie = (ConfigSource)rows.get(j);
                                if(cookie != null)
                                {
                                    successValue = cookie.getValue( "Success");
                                    errorMessage = cookie.getValue("ErrorMessage");
                                errorStatusCode = cookie.getValue("ErrorStatusCode");
                                }
                            }

                            // A missing or unparseable Success value counts as failure, giving 0.
                            if (TextUtil.toBoolean(successValue, false))
                            {
                                success = 1;
                            }
                            String statusCode = errorStatusCode;
                            if (TextUtil.isEmpty(errorStatusCode))
                            {
                                statusCode = "BatchException";
                            }
                            // An error object is created only when a message is present; the
                            // status code alone never creates one.
                            if (!TextUtil.isEmpty(errorMessage))
                            {
                                error = Messages.error(statusCode, errorMessage, 
                                    new Object[] {});
                            }
                        }

                        result.setUpdateCount(success);
                        result.setError(error);

                        if (verbosity > 0 && error != null)
                        {
                            connection.log(ApplicationException.messageOf(error),
                                0);
                        }
                    }
                }
            }
            finally
            {
                // Closes the generated statement for every group, whether it ended normally, by
                // continue, or by exception.
                if (statement != null)
                {
                    statement.close();
                }
            }
        }
    }

    /**
     * Filters all groups by operation code; the order follows the Hashtable key enumeration, which
     * is unspecified.
     */
    private List<BatchGroup> getGroupsByType(int type)
    {
        List groups = new ArrayList();
        if (batchGroups != null)
        {
            for (Enumeration enumeration = batchGroups.keys();
                 enumeration.hasMoreElements(); )
            {
                String key = (String)enumeration.nextElement();
                BatchGroup group = batchGroups.get(key);
                if (group.operation == type)
                {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Builds the row to insert into the memory table for one statement.
     * @param columns memory table
     * @param plan statement plan
     * @param parameters bound parameter values
     * @param onlyNewRows whether the row follows the memory table's column order
     * @return Vector
     * @throws Exception
     */
    private Vector bindParameters(ColumnNameIndex columns,
                                  StatementPlan plan, ParameterList parameters,
                                  boolean onlyNewRows)
        throws Exception
    {
        CloneableList<Column> columnsList = plan.getParameters();
        ArrayList values = plan.getValues();

        int nullRule = 0;
        int operation = plan.getGroup().operation;
        if (BatchGroup.OP_INSERT == operation)
        {
            nullRule = insertNullRule;
        }
        else if (BatchGroup.OP_UPDATE == operation)
        {
            nullRule = updateNullRule;
        }

        // orderedPositions[i] is the slot in the row vector for plan column i.
        int size = columnsList.size();
        int[] orderedPositions = new int[size];

        int vectorSize;
        // Maps each plan column to its position in the memory table and appends unknown columns
        // after the existing ones. For example, table columns [Id, Name] and plan columns [Name,
        // Extra] give positions [1, 2] and a vector of size 3.
        if (onlyNewRows)
        {
            vectorSize = columns.getColumnCount();

            for (int i = 0; i < size; ++i)
            {
                orderedPositions[i] = columns.indexOf(
                    columnsList.get(i).getName());
                if (orderedPositions[i] < 0)
                {
                    orderedPositions[i] = vectorSize++;
                }
            }
        }
        else
        {
            vectorSize = size;

            for (int i = 0; i < size; ++i)
            {
                orderedPositions[i] = i;
            }
        }

        Vector vector = new Vector(vectorSize);
        // setSize fills every slot with null, so table columns the plan does not set stay null.
        vector.setSize(vectorSize);

        Object value;
        Parameter parameterValue;
        int index = 0;
        for (int i = 0; i < size; ++i)
        {
            value = values.get(i);
            // Placeholders take parameters in order, so the list must follow the plan's order:
            // value columns first, then condition columns, left to right.
            if (value instanceof ExpressionWrapper)
            {
                parameterValue = parameters.get(
                        index++);
                // A missing parameter fails with a message naming the placeholder.
                if (parameterValue == null)
                {
                    throw new Exception(Messages.format(
                        "Unable to bind the parameter: {0}.", new Object[]
                                           {((ExpressionWrapper)value).getName()
                    }));
                }
                // Values with type code -3 are stored as they are; all others are formatted with
                // the shared datetime format and the connection locale.
                if (parameterValue.getType() == -3)
                {
                    value = parameterValue.getValue();
                }
                else
                {
                    value = SqlConstants.formatValue(
                        parameterValue.getValue(), null, datetimeFormat, locale);
                }
            }

            // The operation's null rule is applied last, after formatting.
            vector.set(orderedPositions[i], applyNullRule(value, nullRule));
        }

        return vector;
    }

    /**
     * Rule bits: 1 turns null into an empty string, 2 turns an empty string into null;
     * in null-value mode 4 keeps null as null and 8 turns an empty string into null.
     */
    private Object applyNullRule(Object value, int nullRule)
    {
        // With rule 0 the value is returned unchanged. Bits 4 and 8 have effect only in null-value
        // mode.
        if (nullRule > 0)
        {
            if (value == null)
            {
                if (nullValueMode)
                {
                    if ((nullRule & 4) > 0)
                    {
                        return null;
                    }
                    // Bit 1 is checked after this, so in null-value mode rule 1 still turns the
                    // marker into "". For example, rule 1 with a null value gives "", and rule 5
                    // gives null.
                    value = SpecialValues.NULL_VALUE;
                }
                if ((nullRule & 1) > 0)
                {
                    value = "";
                }
            }
            else if ("".equals(value))
            {
                if (nullValueMode)
                {
                    if ((nullRule & 8) > 0)
                    {
                        return null;
                    }
                }
                // Outside null-value mode, rule 2 turns "" into null. In null-value mode rule 8
                // returns null before this point, with the same result.
                if ((nullRule & 2) > 0)
                {
                    value = null;
                }
            }
        }

        return value;
    }

    /**
     * @param statement Statement
     * @throws Exception
     */
    private StatementPlan getOrCreatePlan(Statement2 statement)
        throws Exception
    {
        // Planning failures here reach the caller unwrapped, unlike in addStatement.
        String key = statement.getSql();
        if (statementPlans.containsKey(key))
        {
            return statementPlans.get(key);
        }
        else
        {
            //create the plan
            StatementPlan plan = new StatementPlan();
            plan.prepare(statement.getTableSource(), batchGroups);

            statementPlans.put(key, plan);
            return plan;
        }
    }

    /**
     * Checks if the autocommit is enabled.
     * @return boolean
     */
    private boolean isAutoCommit()
        throws Exception
    {
        // With no data provider, autocommit is treated as off, so executeBatch never changes it.
        DataProvider transaction = connection.getDataProvider();
        if (transaction != null)
        {
            return transaction.isAutoCommit();
        }
        return false;
    }

    /**
     * Sets the autocommit to the specified value.
     * @param b boolean
     * @return boolean
     */
    private boolean setAutoCommit(boolean b)
        throws Exception
    {
        // Returns true only when a data provider exists to take the change, which tells
        // executeBatch whether it must commit and restore autocommit.
        DataProvider transaction = connection.getDataProvider();
        if (transaction != null)
        {
            transaction.changeAutoCommit(b);
            return true;
        }
        return false;
    }

    /**
     * This class stores the SQL operation type and details about the source
     * table and the target table.
     */
    class BatchGroup
    {
        /**
         * These codes are both the group's operation and the key for the run order in
         * executeBatch.
         */
        public static final int OP_INSERT = 1;
        public static final int OP_UPDATE = 2;
        public static final int OP_DELETE = 3;
        public static final int OP_UPSERT = 4;

        public final SqlSource targetTable;
        public final SqlSource memoryTable;
        public final int operation;

        /**
         * BatchResults in the order rows were added, paired by position with the rows of the
         * results table.
         */
        private List<BatchResult> rows;

        /**
         * Handle of the group's memory table. It is null until the first row is added and after
         * releaseTable, and executeGroups skips groups whose handle is null.
         */
        private ColumnNameIndex cachedResult;

        public BatchGroup(SqlSource targetTable, SqlSource memoryTable,
                          int operation)
        {
            this.rows = new ArrayList<BatchResult>();

            this.targetTable = targetTable;
            this.memoryTable = memoryTable;
            this.operation = operation;
        }

        /**
         * Creates the table on first use by passing true, then returns the same handle on every
         * later call.
         */
        public ColumnNameIndex getTable(BatchStatement database)
            throws Exception
        {
            if (cachedResult == null)
            {
                cachedResult = database.getOrCreateTable(memoryTable, true);
            }

            return cachedResult;
        }

        public void releaseTable()
        {
            // Empties the rows and then forgets the handle, so the next getTable looks the table
            // up or creates it again.
            if (cachedResult != null)
            {
                cachedResult.clear();
            }

            cachedResult = null;
        }

        public void addResult(BatchResult value)
        {
            rows.add(value);
        }

        /**
         * The statements that will be executed look like:
         * INSERT INTO [Activity] ([Id], [Category]) SELECT [Id], [Category] FROM [Activity@INSERT#Temp]
         * @return String
         */
        public String buildSql()
            throws Exception
        {
            StringBuilder sb = new StringBuilder();

            // The column list is the memory table's columns, so it covers every column any plan of
            // this group has bound. It needs cachedResult to be set, which executeGroups makes
            // sure of.
            ColumnDescriptor[] columns = cachedResult.getColumns();
            for (int i = 0; i < columns.length; ++i)
            {
                if (sb.length() > 0)
                {
                    sb.append(", ");
                }
                sb.append("[").append(columns[i].getName()).append("]");
            }

            String target = targetTable.toQuotedName('[', ']');
            // The read source is the memory table name with "#Temp" appended, keeping the same
            // catalog and schema.
            String temp = new SqlSource(memoryTable.getCatalog(),
                                        memoryTable.getSchema(), memoryTable.getName() +
                "#Temp").toQuotedName('[', ']');

            if (operation == BatchGroup.OP_INSERT)
            {
                StringBuilder result = new StringBuilder();

                result.append("INSERT INTO ").append(target).append(" (").
                    append(sb.toString()).append(") ");
                result.append("SELECT ").append(sb.toString()).append(
                    " FROM ").append(temp);

                return result.toString();
            }
            else if (operation == BatchGroup.OP_UPDATE)
            {
                // For example an update group on Activity with columns Id and Category gives
                // UPDATE [Activity] ([Id], [Category]) SELECT [Id], [Category] FROM
                // [Activity@UPDATE#Temp].
                StringBuilder result = new StringBuilder();

                result.append("UPDATE ").append(target).append(" (").append(
                    sb.toString()).append(") ");
                result.append("SELECT ").append(sb.toString()).append(" FROM ").
                    append(temp);

                return result.toString();
            }
            else if (operation == BatchGroup.OP_DELETE)
            {
                StringBuilder result = new StringBuilder();

                // The DELETE lists all memory table columns in its EXISTS select.
                result.append("DELETE FROM ").append(target).append(" ");
                result.append("WHERE EXISTS SELECT ").append(
                    sb.toString()).append(
                    " FROM ").append(temp);

                return result.toString();
            }
            else if (operation == BatchGroup.OP_UPSERT)
            {
                StringBuilder result = new StringBuilder();

                result.append("UPSERT INTO ").append(target).append(" (").append(
                    sb.toString()).append(") ");
                result.append("SELECT ").append(sb.toString()).append(" FROM ").
                    append(temp);

                return result.toString();
            }

            // An unknown operation code fails with a message naming the target table.
            throw new Exception(Messages.format("Invalid query [{0}].",
                                                       new Object[] {target}));
        }

        public List<BatchResult> getBatchResults()
        {
            return rows;
        }
    }

    /**
     * This class stores informations about a single statement.
     */
    class StatementPlan
    {
        /**
         * The group is shared with other plans that have the same target and operation.
         */
        private BatchGroup group;
        /**
         * Column names in binding order, paired by index with values, which hold a placeholder, a
         * constant's value, or null for each.
         */
        private CloneableList<Column> parameters;
        private ArrayList<Object> values;
        private SqlSource target;
        private SqlSource memoryTable;
        private int operation;
        private String key;

        public BatchGroup getGroup()
        {
            return group;
        }

        public CloneableList<Column> getParameters()
        {
            return parameters;
        }

        public ArrayList<Object> getValues()
        {
            return values;
        }

        /**
         * @param statement Statement
         * @param batchGroups Hashtable
         * @throws Exception
         */
        public void prepare(TableSource statement,
                                 Hashtable<String, BatchGroup> batchGroups)
            throws Exception
        {
            String suffix;

            // The statement's class decides the operation and the suffix added to the memory table
            // name. Any other type is rejected before a group is made.
            if (statement instanceof InsertStatement)
            {
                operation = BatchGroup.OP_INSERT;
                suffix = "@INSERT";
            }
            else if (statement instanceof UpdateStatement)
            {
                operation = BatchGroup.OP_UPDATE;
                suffix = "@UPDATE";
            }
            else if (statement instanceof DeleteStatement)
            {
                operation = BatchGroup.OP_DELETE;
                suffix = "@DELETE";
            }
            else if (statement instanceof UpsertStatement)
            {
                operation = BatchGroup.OP_UPSERT;
                suffix = "@UPSERT";
            }
            else
            {
                throw new Exception("Unsupported statement type.");
            }

            String catalog = null;
            String schema = null;
            String table = null;
            SqlSource source = statement.getSource();
            // Empty catalog, schema or name parts become null in the memory table name. A table
            // named Activity under an insert gives the memory table Activity@INSERT.
            if (!TextUtil.isEmpty(source.getCatalog()))
            {
                catalog = source.getCatalog();
            }
            if (!TextUtil.isEmpty(source.getSchema()))
            {
                schema = source.getSchema();
            }
            if (!TextUtil.isEmpty(source.getName()))
            {
                table = source.getName() + suffix;
            }

            target = source;
            memoryTable = new SqlSource(catalog, schema, table);

            collectColumns(statement);

            String key = this.computeKey();
            // Plans whose keys match reuse the existing group, so their rows go into one memory
            // table and run as one statement.
            if (batchGroups.containsKey(key))
            {
                this.group = batchGroups.get(key);
            }
            else
            {
                this.group = new BatchGroup(target, memoryTable, operation);
                batchGroups.put(key, this.group);
            }

        }

        private String computeKey()
        {
            // The key is computed once and cached in the key field.
            if (key == null)
            {
                key = this.toKey(memoryTable);
            }
            return key;
        }

        private void collectColumns(TableSource statement)
            throws Exception
        {
            this.parameters = new CloneableList<Column>();
            this.values = new ArrayList<Object>();

            // Value columns are collected before condition columns, and this order decides how
            // bindParameters consumes the parameter list.
            this.collectValues(statement.getColumns(), parameters, values);
            this.collectCondition(statement.getCondition(), parameters, values);
        }

        private void collectValues(CloneableList<Column> list,
                                   CloneableList<Column> parameters,
                                   ArrayList<Object> values)
            throws Exception
        {
            int count = list.size();
            for (int i = 0; i < count; ++i)
            {
                Column column = list.get(i);
                parameters.add(new NamedColumn(column.getName()));

                // Parameter columns store the placeholder for later binding; constants store their
                // value now, and a constant of the NULL type stores null.
                if (column.isParameter())
                {
                    values.add(column.getParameter());
                }
                else{
                    SqlConstants constants = column.getConstant();
                    if(constants.getDataType() == DataType.NULL)
                        values.add(null);
                    else
                    	values.add(constants.getValue(""));
                }
            }
        }

        private void collectCondition(AbstractRowSource rowSource,
                                      CloneableList<Column> parameters,
                                      ArrayList<Object> values)
            throws Exception
        {
            // Only ColumnFilter and BinaryFilter add entries; any other kind of condition adds
            // nothing.
            if (rowSource instanceof ColumnFilter)
            {
                ColumnFilter filter = (ColumnFilter)rowSource;

                String columnName = null;
                ExpressionWrapper parameter = null;
                SqlConstants value = null;
                // The left side is checked first, then the right side; when both sides give the
                // same kind of item, the right one replaces the left.
                if (filter.isLeftParameter())
                {
                    parameter = (ExpressionWrapper)filter.getLeft();
                }
                else if (filter.getLeft() instanceof NamedColumn)
                {
                    columnName = ((NamedColumn)filter.getLeft()).getName();
                }
                else if (filter.getLeft() instanceof ExpressionWrapper)
                {
                    value = ((ExpressionWrapper)filter.getLeft()).getConstant();
                }
                else if (filter.getLeft() instanceof FunctionCall2)
                {
                    value = ((FunctionCall2)filter.getLeft()).evaluate();
                }
                if (filter.isRightParameter())
                {
                    parameter = (ExpressionWrapper)filter.getRight();
                }
                else if (filter.getRight() instanceof NamedColumn)
                {
                    columnName = ((NamedColumn)filter.getRight()).getName();
                }
                else if (filter.getRight() instanceof ExpressionWrapper)
                {
                    value = ((ExpressionWrapper)filter.getRight()).getConstant();
                }
                else if (filter.getRight() instanceof FunctionCall2)
                {
                    value = ((FunctionCall2)filter.getRight()).evaluate();
                }

                // An entry is added only when one side names a column, so a comparison without a
                // column adds nothing.
                if (!TextUtil.isEmpty(columnName))
                {
                    parameters.add(new NamedColumn(columnName));
                    if (parameter != null)
                    {
                        values.add(parameter);
                    }
                    else
                    {
                        if (value.getDataType() == DataType.NULL)
                        {
                            values.add(null);
                        }
                        else
                        {
                            values.add(value.getValue((String)null));
                        }
                    }
                }
            }
            else if (rowSource instanceof BinaryFilter)
            {
                // Walks both branches depth-first, first branch before second. For example Id = ?
                // AND Name = ? adds Id and then Name, each with its own placeholder.
                BinaryFilter filter = (BinaryFilter)rowSource;

                if (filter.getFirst() instanceof AbstractRowSource)
                {
                    this.collectCondition((AbstractRowSource)filter.getFirst(),
                                          parameters, values);
                }
                if (filter.getSecond() instanceof AbstractRowSource)
                {
                    this.collectCondition((AbstractRowSource)filter.getSecond(),
                                          parameters, values);
                }
            }
        }

        private String toKey(SqlSource object)
        {
            // Upper-casing makes names that differ only in case share one key, and so one group.
            return object.toQuotedName('[', ']').
                toUpperCase();
        }
    }
}
