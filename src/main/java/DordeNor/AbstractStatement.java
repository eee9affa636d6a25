package DordeNor;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The abstract class implements the methods that are common between
 * the Statement and PreparedStatement JDBC API method calls.
 */
public abstract class AbstractStatement {
    // the parent connection
    protected SessionContext wrapper;

    // the core connection instance
    protected Request2 request;
    protected ColumnMetadataResult columnMetadata;
    // the statement where we get our query from
    protected AbstractQueryStatement currentStatement;
    // the recordset which contains the result set
    protected RecordSource recordSource;
    // JDBC result set retrieved from the query result set
    protected ResultSet resultSet;
    // statement executor
    protected BatchHandler executor;

    /**
     * Queue of batch chunks.
     * It is filled while the addBatch method is being called, and is cleared
     * by clearBatch.
     */
    protected BatchQueue batchQueue;
    /**
     * The chunk that currently receives new batch entries.
     */
    protected BatchChunk batchChunk;

    protected int batchSize;
    protected List<ConfigSource> configSources;

    private Object batchLock = new Object();

    // maximum number of rows that can be stored in this statement
    private int maxRows;

    /**
     * Constructor which takes a Result set type, concurrency, and hold-ability.
     * The values are ignored, the connection is kept for future usage.
     *
     * @param conn the parent connection.
     * @param resultSetType a result set type.
     * @param resultSetConcurrency a result set concurrency.
     * @param resultSetHoldability a result hold-ability.
     * @param batchSize
     * @throws SQLException
     */
    public AbstractStatement(SessionContext conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int batchSize) throws SQLException {
        wrapper = conn;
        request = wrapper.connection;
        maxRows = 0;
        configSources = new ArrayList<>();
        if (request.getBooleanOption(DriverOption.SourceResolvesBatchSize, false)) {
            this.batchSize = 0;
        }
        else {
            this.batchSize = request.getIntOption("BatchSize", 0);
        }
        // Chunk capacity is fixed here, so later option changes do not affect this statement's
        // batches. A batchSize of 0 makes chunks unbounded.
        this.batchQueue = new BatchQueue(this.batchSize);
    }

    /** {@inheritDoc} */
    @Override
    protected void finalize () throws Throwable{
        // Releases the record source and the statement if the object is collected without an
        // explicit close.
        close();
        super.finalize();
    }

    protected void initExecutor(TableSource source) {
        executor = request.createExecutor(source);
        if (executor instanceof ParameterizedExecutor) {
            ((ParameterizedExecutor) executor).setParameter(1,
                    ParameterUtil.getParameterValue(request, 1));
            ((ParameterizedExecutor) executor).setParameter(2,
                    ParameterUtil.getParameterValue(request, 2));
        }
    }

    /**
     * Add a SQL command to the current batch commands for the statement.
     *
     * @param sql typically this is an Insert or Delete statement that returns a count of the number of
     * rows affected.
     * @throws SQLException
     */
    public void addBatch(String sql) throws SQLException {
        addBatchEntry(createStatement(sql).getQuery(), null);
    }

    /**
     * Cancel can be used by one thread to cancel a statement that is being
     * executed by another thread.
     *
     * @throws SQLException if a problem occurs.
     */
    public void cancel() throws SQLException {
        // Meant to be called from another thread. It does nothing when no statement is current.
        if (currentStatement != null) {
            try {
                currentStatement.cancel();
            }
            catch (Exception e) {
                throw ExceptionTranslator.translate(e);
            }
        }
    }

    /**
     * Clear the current list of commands assigned to a statement.
     *
     * @throws SQLException if a problem occurs.
     */
    public void clearBatch() throws SQLException {
        // Cleared first so the next addBatch starts a new chunk even if resetting the executor
        // throws. A failing reset leaves the queue uncleared.
        batchChunk = null;
        try {
            if (executor != null) {
                executor.reset();
            }
            batchQueue.clear();
        } catch (Exception e) {
            throw ExceptionTranslator.translate(e);
        }
    }

    /**
     * Only WarningLink nodes hold warnings and the other nodes are stepped over. A failing next()
     * is wrapped in an SQLException.
     */
    public void clearWarnings() throws SQLException {
        if (request != null) {
            WarningNode warning = request.getWarningNode();
            while (warning != null) {
                if (warning instanceof WarningLink) {
                    ((WarningLink) warning).clear();
                }
                try {
                    warning = warning.next();
                }
                catch (Exception e) {
                    throw new SQLException(e);
                }
            }
        }
    }

    /**
     * Closes this Statement object.  Closing a statement allows the
     * database and the driver to free the resources being used by it.
     *
     * @exception SQLException if a database error occurs
     */
    public void close() throws SQLException {
        // Order matters: the record source closes first, then the fields are reset, then the
        // statement closes. If closing the record source throws, the later steps are skipped.
        if (recordSource != null) {
            try {
                recordSource.close();
            }
            catch (Exception e) {
                throw ExceptionTranslator.translate(e);
            }
        }
        resetState();
        if (currentStatement != null) {
            try {
                currentStatement.close();
            }
            catch (Exception e) {
                throw ExceptionTranslator.translate(e);
            }
        }

        currentStatement = null;
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        // The column indexes are ignored and the SQL runs as a plain execute.
        return execute(sql);
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return execute(sql);
    }

    /**
     * Execute the given SQL statement and return true if a result set is returned
     *
     * @param sql the SQL command to execute.
     * @return true if a result set is returned
     * @throws SQLException  if a problem occurs.
     */
    public boolean execute(String sql) throws SQLException {
        logStatement("Execute Statement: [" + sql + "]");
        try {
            closeCurrent();
            currentStatement = createStatement(sql);
            return executeCore();
        }
        catch (ServiceException se) {
            throw ExceptionTranslator.translate(se);
        }
        catch (Exception e) {
            throw new GeneralSQLException(ApplicationException.messageOf(e));
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return execute(sql);
    }

    public int[] executeBatch() throws SQLException {
        checkStatementFlags(null);
        clearConfigSources();
        int chunkSize = batchSize;
        if (batchSize == 0) {
            // With batchSize 0 chunks are unbounded, so there is normally one chunk and its own
            // size is the whole batch: (1 - 1) * 20 + 20 = 20.
            chunkSize = firstChunkSize();
        }

        int i = 0;
        BatchChunk tail = batchQueue.chunks.peekLast();
        if (tail != null) {
            int tailSize = tail.size();
            // The result length assumes every chunk but the last is full. With batchSize 100,
            // three chunks and a tail chunk holding 20 entries, the array has 2 * 100 + 20 = 220
            // slots. This must run before the loop below, which drains the queue.
            i = (batchQueue.chunks.size() - 1) * chunkSize + tailSize;
        }

        int[] result = new int[i];
        Exception executionException = null;
        try {
            // Evaluated once. Result keys are gathered per chunk, and only from a KeyedExecutor.
            // configSources was emptied above, so getGeneratedKeys later sees only keys from this
            // batch.
            boolean checkSource = configSources != null && executor instanceof KeyedExecutor;
            i = 0;
            BatchChunk chunk;

            while ((chunk = batchQueue.chunks.poll()) != null) {
                BatchItem item;
                while ((item = chunk.items.poll()) != null) {
                    // Entries from addBatch(String) carry no parameters and run as plain
                    // statements.
                    if (item.parameters != null) {
                        executor.executeWithParameters(item.query, item.parameters);
                    }
                    else {
                        executor.executeStatement(item.query);
                    }
                }

                int[] tempResult = executor.executeBatch();
                if (checkSource) {
                    List keys = ((KeyedExecutor) executor).getResultKeys();
                    if (keys != null) {
                        configSources.addAll(keys);
                    }
                }

                // i is the write offset into result, so each chunk's counts follow those of the
                // chunk before it.
                System.arraycopy(tempResult, 0, result, i, tempResult.length);
                // Each failed index becomes EXECUTE_FAILED and only the last error is kept. Later
                // chunks still run, and the error is raised after the loop, so the exception
                // carries the counts for every entry.
                for (int j = 0; j < tempResult.length; j++) {
                    Exception error = executor.getError(j);
                    if (error != null) {
                        executionException = error;
                        // Change the update count to the -3 value used as a special flag value to indicate that an error occurred
                        result[i + j] = Statement.EXECUTE_FAILED;
                    }
                }
                i += tempResult.length;
                // Reset per chunk so that the next executeBatch call on the executor sees only the
                // next chunk's entries.
                executor.reset();
            }
        }
        catch (ServiceException se) {
            throw ExceptionTranslator.translate(se);
        }
        catch (Exception e) {
            throw new GeneralSQLException(ApplicationException.messageOf(e));
        }
        finally {
            // Runs on success and on failure, so the queue, the current chunk and the executor are
            // always cleared and a failed batch cannot be executed again.
            finishBatch();
        }

        if (executionException != null) {
            throw new BatchUpdateException(ApplicationException.messageOf(executionException), result);
        }

        return result;
    }

    /**
     * Execute the given query and return a result set.
     *
     * @param sql the SQL query.
     * @return the result set
     * @throws SQLException
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        logStatement("Execute Query: [" + sql + "]");
        try {
            closeCurrent();
            currentStatement = createStatement(sql);
            checkQueryType();
            return executeQueryCore();
        }
        catch (ServiceException se) {
            throw ExceptionTranslator.translate(se);
        }
        catch (Exception e) {
            throw new GeneralSQLException(ApplicationException.messageOf(e));
        }
    }

    /**
     * Execute an update statement.
     *
     * @param sql an update statement
     * @param i
     * @return a count of the number of records affected, 0 if no count.
     * @throws SQLException
     */
    public int executeUpdate(String sql, int i) throws SQLException {
        return executeUpdateInternal(sql, i);
    }

    /**
     * Execute an update statement
     * @param sql    an update statement.
     * @return a count of the number of records affected, 0 if no count.
     * @throws SQLException  if a problem occurs.
     */
    public int executeUpdate(String sql) throws SQLException {
        return executeUpdateInternal(sql, 2);
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return executeUpdate(sql);
    }

    public Connection getConnection() throws SQLException {
        return (Connection) wrapper;
    }

    /**
     * Method not supported.
     *
     * @return Default value - 0
     * @throws SQLException  if a problem occurs.
     */
    public int getFetchDirection() throws SQLException {
        return 0;
    }

    /**
     * Method not supported.
     *
     * @return Default value - 0
     * @throws SQLException if a problem occurs.
     */
    public int getFetchSize() throws SQLException {
        return 0;
    }

    /**
     * Returns a result set with the rows affected by the last statement.
     *
     * @return the generated keys
     * @throws SQLException  if a problem occurs.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        ResultSet rs = null;
        try {
            // This is null when the connection has no last batch.
            RecordSource gkrs = buildRecordSource();
            rs = wrapper.createClassFactory().createResultSet(gkrs, wrapper);
            return rs;
        }
        catch (ServiceException e) {
            throw ExceptionTranslator.translate(e);
        }
        catch (Exception e) {
            throw new GeneralSQLException(ApplicationException.messageOf(e));
        }
    }

    /**
     * @return the max field size
     * @throws java.sql.SQLException
     */
    public int getMaxFieldSize() throws SQLException {
        return 0;
    }

    /**
     * Get the maximum number of records that can be contained in the result set.
     * A value of 0 indicates that there is no imposed limit.
     *
     * @return  the number of records.
     * @throws SQLException if a problem occurs.
     */
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    /**
     * Move to a Statement's next result.
     * @return true if there are more results
     * @throws SQLException if a problem occurs
     */
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(-1);
    }

    /**
     * The argument is ignored. Any error while advancing counts as no more results, after which
     * the record source is closed and the request's resources are released.
     */
    public boolean getMoreResults(int i) throws SQLException {
        boolean result = false;
        if (recordSource instanceof MultiResultSource) {
            try {
                // check if there are more results
                result = ((MultiResultSource) recordSource).hasMoreResults();
                if (resultSet instanceof StatementAwareResultSet) {
                    ((StatementAwareResultSet) resultSet).initialize();
                }
                else if (resultSet instanceof ColumnarResultSet) {
                    ((ColumnarResultSet) resultSet).initialize();
                }
            }
            catch (Exception e) {
                result = false;
            }
        }
        // the statement finished with the record set, close
        if (!result) {
            if (recordSource != null) {
                try {
                    recordSource.close();
                    // Cleared only after a successful close, so a failed close leaves it for
                    // close() to try again.
                    recordSource = null;
                }
                catch (Exception e) {
                    throw ExceptionTranslator.translate(e);
                }
            }
            if (request != null) {
                request.releaseResources();
            }
        }
        return result;
    }

    /**
     * Returns the time in seconds that the query has to execute. A
     * value of 0 for a result indicates there is no time limit.
     *
     * @return the query timeout limit in seconds.
     */
    public int getQueryTimeout() throws SQLException {
        return 0;
    }

    /**
     * @return a single result set.
     * @throws java.sql.SQLException if a problem occurs.
     */
    public ResultSet getResultSet() throws SQLException {
        // Wrapped lazily and cached. It stays null when there is no record source or it is an
        // EmptyResult, so later calls try to wrap it again.
        if (resultSet == null) {
            resultSet = wrapResultSet(recordSource);
            if (resultSet instanceof StatementAwareResultSet) {
                ((StatementAwareResultSet) resultSet).setStatement(this);
            }
        }
        return resultSet;
    }

    public int getResultSetConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * Get the result set type for this statement object.
     * The default is a forward only result set.
     *
     * @return  the current result set type for this statement object.
     * @throws SQLException  if a problem occurs.
     */
    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    /**
     * Get the current result as an update count.
     *
     * @return  the current result as an update count, otherwise -1 indicating
     * that there are no more result.
     * @throws SQLException  if a problem occurs.
     */
    public int getUpdateCount() throws SQLException {
        // A SELECT yields a result set rather than a count, so -1 is returned, the same as when
        // there is no result.
        if ((currentStatement != null)
            && (currentStatement.getQuery() != null)
            && (currentStatement.getQuery().getStatementType() == StatementType.SELECT)) {
            return -1;
        }
        else if (recordSource != null) {
            try {
                return recordSource.getUpdateCount();
            }
            catch (Exception e) {
                throw ExceptionTranslator.translate(e);
            }
        }
        else {
            return -1;
        }
    }

    /**
     * Return the warnings reported by calls on this Statement
     * @return the first warning status or null
     * @throws SQLException if a problem occurs
     */
    public SQLWarning getWarnings() throws SQLException {
        // Chains the warnings of every WarningLink node into one SQLWarning. The result is null
        // when there are none.
        SQLWarning result = null;
        if (request != null) {
            WarningNode warning = request.getWarningNode();
            while (warning != null) {
                if (warning instanceof WarningLink) {
                    result = ExceptionTranslator.appendWarning(result, ((WarningLink) warning).getWarning());
                }
                try {
                    warning = warning.next();
                }
                catch (Exception e) {
                    throw new SQLException(e);
                }
            }
        }
        return result;
    }

    /**
     * Reflects the connection, not this statement, so close() does not change the result.
     */
    public boolean isClosed() throws SQLException {
        Request2 conn = wrapper.connection;
        if (conn != null) {
            return !conn.isOpen();
        }
        else {
            return true;
        }
    }

    public boolean isPoolable() throws SQLException {
        return false;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new GeneralSQLException(Messages.getMessage("Feature is not supported."));
    }

    /**
     * Method not supported.
     *
     * @param name the cursor name.
     * @throws SQLException if a problem occurs.
     */
    public void setCursorName(String name) throws SQLException {
    }

    /**
     * Set whether escape processing is enabled.
     * This method does nothing.
     */
    public void setEscapeProcessing(boolean enable) throws SQLException {
    }

    /**
     * Method not supported.
     *
     * @param direction the fetch direction.
     * @throws SQLException if a problem occurs.
     */
    public void setFetchDirection(int direction) throws SQLException {
    }

    /**
     * Method not supported.
     *
     * @param rows number of rows
     * @throws SQLException if a problem occurs.
     */
    public void setFetchSize(int rows) throws SQLException {
    }

    /**
     * Method not supported.
     *
     * @param max the maximum number of bytes.
     * @throws SQLException
     */
    public void setMaxFieldSize(int max) throws SQLException {
    }

    /**
     * Set the maximum limit of rows that can be stored in a result set.
     * @param maxRows   the maximum number of rows required.
     * @throws SQLException if a problem occurs.
     */
    public void setMaxRows(int maxRows) throws SQLException {
        // 0 is accepted and means no limit. Only negative values are rejected.
        if (maxRows < 0) {
            throw new GeneralSQLException(
                Messages.getMessage("Value out of range: The value must be greater than {0}.", new Object[] { "-1" }));
        }

        this.maxRows = maxRows;
    }

    public void setPoolable(boolean poolable) throws SQLException {
        throw new GeneralSQLException(Messages.getMessage("Feature is not supported."));
    }

    /**
     * Method not supported.
     * @throws SQLException if a problem occurs.
     */
    public void setQueryTimeout(int seconds) throws SQLException {
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new GeneralSQLException(Messages.getMessage("Feature is not supported."));
    }

    RecordSource getRecordSource() throws SQLException {
        return recordSource;
    }

    protected int executeUpdateInternal(String sql, int i) throws SQLException {
        logStatement("Execute Update: [" + sql + "]");
        try {
            closeCurrent();
            currentStatement = createStatement(sql);
            checkUpdateType();
            return executeUpdateCore(i);
        }
        catch (ServiceException se) {
            throw ExceptionTranslator.translate(se);
        }
        catch (Exception e) {
            throw new GeneralSQLException(ApplicationException.messageOf(e));
        }
    }

    protected void clearConfigSources() throws SQLException {
        if (configSources != null) {
            configSources.clear();
        }
    }

    protected void finishBatch() throws SQLException {
        clearBatch();
    }

    /**
     * Check the type of query being executed.
     * An exception is thrown if the wrong method is being used to process
     * the query.
     *
     * @throws SQLException
     */
    protected void checkQueryType() throws SQLException {
        // Direct mode, record mode and DDL statements skip this check. Otherwise the query must
        // contain a select, insert, update or delete, unless its result type is 4.
        boolean isQueryMode = !request.isDirectMode()
                && !request.isRecordMode()
                && !(currentStatement instanceof DdlStatement);
        Statement2 query = currentStatement.getQuery();
        if (isQueryMode
            && (query.getSelect() == null)
            && (query.getInsert() == null)
            && (query.getUpdate() == null)
            && (query.getDelete() == null)
            && (currentStatement.getResultType() != 4)) {
            throw new GeneralSQLException(Messages.getMessage("executeQuery only accepts the SELECT statement. Use executeUpdate instead."));
        }
    }

    /**
     * Check the type of query being executed.
     * An exception is thrown if the wrong method is being used to process
     * the query.
     *
     * @throws SQLException
     */
    protected void checkUpdateType() throws SQLException {
        StatementType type = currentStatement.getQuery().getStatementType();

        // The query's own select test and its statement type are checked separately, and either
        // one rejects the call.
        if (currentStatement.getQuery().isSelect()) {
            throw new GeneralSQLException(Messages.getMessage("executeUpdate does not accept SELECT statements. Use executeQuery instead."));
        }
        if (type == StatementType.SELECT) {
            throw new GeneralSQLException(Messages.getMessage("executeUpdate does not accept SELECT statements. Use executeQuery instead."));
        }
    }

    /**
     * Returns null when the request has no statement factory. Callers then fail with "Invalid
     * query" or with an error from using the null statement.
     */
    protected AbstractQueryStatement createStatement(Request2 pRequest, int flag, String sql) throws Exception {
        QueryStatementFactory factory = request.getStatementFactory();
        if (factory != null) {
            return factory.createStatement(pRequest, flag, sql);
        }
        return null;
    }

    protected void clearParameters() throws SQLException {
        if (currentStatement != null) {
            currentStatement.getParameters().clear();
        }
    }

    protected AbstractQueryStatement createStatement(String sql) throws SQLException {
        try {
            return createStatement(request, getDefaultFlag(), sql);
        }
        catch (Exception e) {
            throw ExceptionTranslator.translate(e);
        }
    }

    protected int getDefaultFlag() {
        return 1;
    }

    protected int executeUpdateCore(int flag) throws ServiceException {
        checkStatementFlags(currentStatement);
        resetState();
        if (currentStatement == null) {
            throw Messages.getServiceException("ExecutionException", "Invalid query [{0}].", new Object[] { "" });
        }

        try {
            // When the connection has a batch handler, write statements are handed to it instead
            // of running now, and 0 is returned in place of a row count.
            if ((wrapper.getBatchHandler() != null) && isWriteStatement()) {
                wrapper.getBatchHandler().executeWithParameters(currentStatement.getQuery(), currentStatement.getParameters());
                return 0;
            }
            recordSource = currentStatement.execute(currentStatement.getParameters());
            if (configSources == null) {
                configSources = new ArrayList<>();
            }

            // Rows of the connection's last batch are kept in configSources so that
            // getGeneratedKeys can build its result from them.
            if (request.getLastBatch() != null) {
                List rows = request.getLastBatch().getRows();
                if (rows != null) {
                    configSources.addAll(rows);
                }
            }
            return recordSource == null ? 0 : recordSource.getUpdateCount();
        }
        catch (Exception e) {
            // if we get a ServiceException, simply re-throw it
            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            }
            else {
                throw new ServiceException(
                    "JDBCStatementImpl",
                    ApplicationException.messageOf(e));
            }
        }
    }

    protected boolean executeCore() throws ServiceException {
        checkStatementFlags(currentStatement);
        resetState();
        if (currentStatement == null) {
            throw Messages.getServiceException("ExecutionException", "Invalid query [{0}].", new Object[] { "" });
        }
        try {
            if ((wrapper.getBatchHandler() != null) && isWriteStatement()) {
                wrapper.getBatchHandler().executeWithParameters(currentStatement.getQuery(), currentStatement.getParameters());
                return false;
            }
            recordSource = currentStatement.execute(currentStatement.getParameters());

            // EmptyResult and null both mean that no result set was produced, so execute returns
            // false.
            if (recordSource instanceof EmptyResult) {
                // ok so there were no results hence false (no result set)
                return false;
            }
            return (recordSource != null);
        }
        catch (Exception e) {
            // if we get a ServiceException, simply re-throw it
            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            }
            else {
                throw new ServiceException(
                    "JDBCStatementImpl",
                    ApplicationException.messageOf(e));
            }
        }
    }

    protected ResultSet executeQueryCore() throws ServiceException {
        checkStatementFlags(currentStatement);
        resetState();

        if (currentStatement == null) {
            throw Messages.getServiceException("ExecutionException", "Invalid query [{0}].", new Object[] { "" });
        }

        try {
            recordSource = currentStatement.execute(currentStatement.getParameters());
            resultSet = wrapper.createClassFactory().createResultSet(recordSource, wrapper);
            if (resultSet instanceof StatementAwareResultSet) {
                ((StatementAwareResultSet) resultSet).setStatement(this);
                if (currentStatement.isCancelled()) {
                    ((StatementAwareResultSet) resultSet).setFetchHint(1);
                }
            }
            return resultSet;
        }
        catch (Exception e) {
            // if we get a ServiceException, simply re-throw it
            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            }
            else {
                throw new ServiceException("ExecutionException", ApplicationException.messageOf(e));
            }
        }
    }

    protected void addBatchEntry(Statement2 query, ParameterList parameters) throws SQLException {
        // The executor is built from the first batch entry's table source and reused for every
        // later entry.
        if (executor == null) {
            initExecutor(query.getTableSource());
        }
        checkStatementFlags(null);
        BatchChunk chunk = currentChunk();
        try {
            // A full chunk rejects the entry, so it is dropped and a fresh chunk is appended to
            // the queue. A new chunk is empty, so with a positive limit this loops at most twice;
            // with limit 0 add never fails.
            while (!chunk.add(query, parameters)) {
                batchChunk = null;
                chunk = currentChunk();
            }
        }
        catch (Exception e) {
            throw ExceptionTranslator.translate(e);
        }
    }

    protected void logStatement(String message) {
        // Logs only when a log file name is set and the log level is at least 5.
        if (request.getLogFile().length() > 0 && request.getLogLevel() >= 5) {
            request.logMessage(message, 5);
        }
    }

    protected ResultSet wrapResultSet(RecordSource recordSource) throws SQLException {
        if (recordSource == null || recordSource instanceof EmptyResult) {
            return null;
        }
        else {
            return wrapper.createClassFactory().createResultSet(recordSource, wrapper);
        }
    }

     protected void checkStatementFlags(AbstractQueryStatement statement) {
        if (wrapper.pendingError == null) {
            return;
        }

        // A pending connection error is always rethrown for batch calls, which pass null. For a
        // statement it is rethrown only when bit 4 of its fetch size is set: fetch size 6 gives 6
        // & 4 = 4 and throws, while fetch size 3 gives 0 and returns. This method never clears
        // pendingError, so every such call rethrows it.
        if ((statement != null) && ((statement.getFetchSize() & 4) <= 0)) {
            return;
        }
        throw wrapper.pendingError;
    }

    /** {@inheritDoc}  */
    public void closeOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /** {@inheritDoc}  */
    public boolean isCloseOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public AbstractQueryStatement getStatement() {
        return currentStatement;
    }

    private RecordSource buildRecordSource() throws Exception {
        Statement2 statement = null;
        LastBatch tableInfo = request.getLastBatch();
        if (tableInfo == null) {
            return null;
        }

        // Keys gathered by the last execution take precedence. When there are none, rows of the
        // connection's last batch are used.
        List source = (configSources == null || configSources.size() == 0) ? tableInfo.getRows() : configSources;
        List resultSources = new ArrayList();
        String catName = "";
        // Each qualifier is added only when its driver option is set and its value is not blank.
        // Catalog c with schema s gives [c].[s].[t], catalog alone gives [c]..[t], schema alone
        // gives [s].[t], and neither gives [t].
        if (request.getBooleanOption(DriverOption.SupportsMultipleCatalogs, false) &&
            !StringUtil.isBlank(tableInfo.getTarget().getCatalog())) {
            catName = "[" + tableInfo.getTarget().getCatalog() + "]";
        }
        if (request.getBooleanOption(DriverOption.SupportsMultipleSchemas, false) &&
            !StringUtil.isBlank(tableInfo.getTarget().getSchema())) {
            if (catName.length() > 0) {
                catName += ".";
            }
            catName += "[" + tableInfo.getTarget().getSchema() + "]" + ".";
        }
        else if (catName.length() > 0) {
            catName += "..";
        }

        catName = catName + "[" + tableInfo.getTableName() + "]";
        if (!StringUtil.isBlank(tableInfo.getTableName())) {
            // The first parse only names the table so that its metadata can be looked up. The
            // second parse lists the included columns explicitly, in metadata order.
            statement = Statement2.parse("SELECT * FROM " + catName + "");
            Map tableMetaMap = request.getTableMetas(statement.getTableSource());
            TableMeta tableMeta = (TableMeta) tableMetaMap.get(tableInfo.getTableName().toLowerCase());
            StringBuilder qbuf = new StringBuilder();
            for (int i = 0; i < tableMeta.getColumnCount(); i++) {
                if (tableMeta.isIncluded(i)) {
                    if (qbuf.length() > 0) {
                        qbuf.append(", ");
                    }
                    qbuf.append("[").append(tableMeta.getColumnName(i)).append("]");
                }
            }

            statement = Statement2.parse("SELECT " + qbuf.toString() + " FROM " + catName + " ");
            Hashtable tableMetas = new Hashtable();
            tableMetas.put(tableInfo.getTableName().toLowerCase(), tableMeta);
            QueryColumnResolver qcr = new QueryColumnResolver(request, null, null,
                                                              null, tableInfo.getTableName(), tableMetas);
            statement.getSelect().accept(qcr);

            if (configSources != null && statement.getSelect().getColumns().size() > 0) {
                // Maps each lowercased column name to its position in the select list. All rows
                // built below share this map.
                Map map = new HashMap();
                for (int i = 0; i < statement.getSelect().getColumns().size(); i++) {
                    map.put(statement.getSelect().getColumns().get(i).getName().toLowerCase(),
                            Integer.valueOf(i));
                }

                for (Object aSource : source) {
                    ConfigSource configSourceItem = (ConfigSource) aSource;
                    // One row per source entry, with values read by column name in select-list
                    // order.
                    List vlist = new Vector();
                    ConfigSource values = RowSetFactory.createRowSet();
                    values.setUseTableName(true);
                    Iterator itr = statement.getSelect().getColumns().iterator();
                    while (itr.hasNext()) {
                        vlist.add(configSourceItem.getValue(((Column) itr.next()).getName()));
                    }

                    values.setValues(vlist);
                    values.setColumnMap(map);
                    resultSources.add(values);
                }
            }
        }
        // With a blank table name the statement stays null and building fails here. The error is
        // logged and null is returned rather than thrown.
        try {
            RecordSource outValue = new QueryResultSet(resultSources, statement.getSelect(), request, null);
            return outValue;
        }
        catch (Exception e) {
            request.logMessage(ApplicationException.messageOf(e), 0);
            return null;
        }
    }

    private void resetState() {
        recordSource = null;
        resultSet = null;
    }

    /**
     * Soft close: errors from the previous statement are ignored so they cannot block a new
     * execution. configSources is emptied so getGeneratedKeys cannot return rows from an earlier
     * statement.
     */
    private void closeCurrent() {
        if (currentStatement != null) {
            try {
                currentStatement.close();
            }
            catch (Exception e) {
                // ignore exception here since we are soft closing
            }
        }
        currentStatement = null;
        if (configSources != null) {
            configSources.clear();
        }
    }

    private int firstChunkSize() {
        if (batchQueue.chunks != null && batchQueue.chunks.size() > 0) {
            return batchQueue.chunks.getFirst().size();
        }
        return 0;
    }

    private boolean isWriteStatement() {
        if (currentStatement.getQuery() != null) {
            StatementType type = currentStatement.getQuery().getStatementType();
            if ((type == StatementType.INSERT)
                || (type == StatementType.UPDATE)
                || (type == StatementType.UPSERT)
                || (type == StatementType.DELETE)) {
                return true;
            }
        }
        return false;
    }

    private BatchChunk currentChunk() {
        if (batchChunk != null) {
            return batchChunk;
        }

        // The check is repeated under the lock so that a caller which waited does not append a
        // second chunk after another caller already created one.
        synchronized (batchLock) {
            if (batchChunk == null) {
                batchChunk = batchQueue.addChunk();
            }
        }
        return batchChunk;
    }

    /**
     * One queued batch entry. A null parameter list marks plain SQL that runs through
     * executeStatement.
     */
    class BatchItem {
        public final Statement2 query;
        public final ParameterList parameters;

        public BatchItem(Statement2 query, ParameterList parameters) {
            this.query = query;
            this.parameters = parameters;
        }
    }

    /**
     * Ordered chunks of batch entries. Every chunk gets the same capacity, and executeBatch drains
     * the list with poll.
     */
    class BatchQueue {
        public LinkedList<BatchChunk> chunks;
        private final int capacity;

        public BatchQueue(int capacity) {
            chunks = new LinkedList<>();
            this.capacity = capacity;
        }

        public BatchChunk addChunk() {
            BatchChunk chunk = new BatchChunk(capacity);
            chunks.addLast(chunk);
            return chunk;
        }

        public void clear() {
            chunks.clear();
        }
    }

    /**
     * A bounded run of batch entries executed together by one executeBatch call on the executor.
     * The count keeps growing as entries are added and is not reduced when items are polled out.
     */
    class BatchChunk {
        public LinkedList<BatchItem> items;

        private int limit;
        private int count;

        public BatchChunk(int limit) {
            this.limit = limit;
            this.count = 0;
            this.items = new LinkedList<>();
        }

        // a limit of 0 means the chunk is unbounded
        public boolean hasRoom() {
            if (limit == 0) {
                return true;
            }
            return count < limit;
        }

        public boolean add(Statement2 query, ParameterList parameters) throws Exception {
            if (!hasRoom()) {
                return false;
            }
            count++;
            items.addLast(new BatchItem(query, parameters));
            return true;
        }

        /**
         * Returns how many entries were ever added, not how many remain. executeBatch polls items
         * out of the chunk but still relies on this count when it sizes its result.
         */
        public int size() {
            return count;
        }
    }
}
