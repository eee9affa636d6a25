/*
 * Writes a batch of records through one prepared insert statement. execute prepares the statement
 * under the connection lock, clamps the write offset and brackets the row writes with beginWrite
 * and endWrite. It closes the statement whenever one was prepared. buildSql produces an insert
 * into the table that names each header column with a positional @pN placeholder.
 */
package DordeNor;

import java.sql.PreparedStatement;

class StatementExecutor extends AbstractBatchWriter
{
    public StatementExecutor(DatabaseSession connection, LogSink2 logSink, int defaultBatchSize)
    {
        super(connection, logSink, defaultBatchSize);
    }

    @Override
    public BatchResult execute(RecordSource records, SqlSource table, ColumnDescriptor[] recordHeaders, WriteOptions options) throws Exception
    {
        PreparedStatement preparedStatement = null;
        BatchResult batchResult;
        try
        {
            // Preparing and every row write run inside one block synchronized on the connection
            // lock, so other code locking the same object cannot run between them.
            synchronized (connection.getLock())
            {
                preparedStatement = prepare(table, records.getColumns());
                WriteOptions writeOptions = options.clone();
                // The offset is clamped on the cloned options, so -5 becomes 0 while 0 and
                // positive values pass through.
                if (writeOptions.offset < 0)
                {
                    writeOptions.offset = 0;
                }
                try
                {
                    connection.beginWrite(table);
                    batchResult = executeRows(preparedStatement, records, recordHeaders, writeOptions);
                }
                finally
                {
                    // endWrite runs even when a row write throws.
                    connection.endWrite(table);
                }
            }
        }
        finally
        {
            if (preparedStatement != null)
            {
                // Runs after the lock is released, and is skipped when prepare threw before
                // returning a statement.
                preparedStatement.close();
            }
        }
        // A null result from executeRows becomes an empty BatchResult, so execute never returns
        // null.
        if (batchResult == null)
        {
            batchResult = new BatchResult();
        }
        return batchResult;
    }

    // Builds the statement text with one "@pN" parameter per column.
    @Override
    protected String buildSql(SqlSource table, ColumnDescriptor[] recordHeaders) throws Exception
    {
        CloneableList<Column> values = new CloneableList<Column>();
        for (int i = 0; i < recordHeaders.length; i++)
        {
            // For example, headers (id, name) become the columns id = @p1 and name = @p2, numbered
            // from 1.
            values.add(new NamedColumn(recordHeaders[i].getName(), new ExpressionWrapper("@p" + (i + 1))));
        }
        InsertStatement statement = new InsertStatement(null);
        statement.setTable(table);
        statement.setValues(values);
        return connection.toSql(statement);
    }
}
