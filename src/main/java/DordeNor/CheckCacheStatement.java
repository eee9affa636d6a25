/*
 * Runs a cache check as a query statement: initialization refuses connections lacking the needed
 * capability, and the result comes from a CacheChecker over the connection.
 */
package DordeNor;

class CheckCacheStatement extends AbstractQueryStatement {
    @Override
    protected void onInit()
            throws Exception {
        super.onInit();
        // The capability test only runs once the base initialization has set initialized.
        if(this.initialized && !this.connection.supports(64)) {
            throw Messages.create("CheckCacheStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"CHECKCACHE"});
        }
    }

    @Override
    protected RecordSource createResult()
            throws Exception {
        return (new CacheChecker((Request2) this.connection)).check(this.getDataSource(), (CheckRequest) this.query.getQuery());
    }
}
