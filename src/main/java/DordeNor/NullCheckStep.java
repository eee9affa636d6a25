package DordeNor;

class NullCheckStep extends AbstractQueryStatement {

    /**
     * Implement the logic necessary after normalization.
     */
    @Override
    protected void beginExecution()
    throws Exception {
    }

    /**
     * Map the given <code>source</code> into the <code>RecordSource</code>
     * for the <code>Statement</code> output.
     *
     * @param source <code>RecordSource</code> returned from the statement.
     * @return <code>RecordSource</code> passed to the next statement.
     */
    @Override
    protected RecordSource postProcess(RecordSource source)
    throws Exception {
        // Passes the source through unchanged, because this step adds no mapping.
        return source;
     }

    /**
     * Indicate that no objects were matched.
     */
    @Override
    protected RecordSource createResult()
    throws Exception {
        // When nothing matches, the result is an EmptyResult rather than null.
        return new EmptyResult(0);
    }
}
