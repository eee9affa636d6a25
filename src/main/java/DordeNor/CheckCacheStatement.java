package DordeNor;

class CheckCacheStatement extends AbstractQueryStatement {
    @Override
    protected void onInit()
            throws Exception {
        super.onInit();
        if(this.initialized && !this.connection.allows(64)) {
            throw Errors.create("CheckCacheStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"CACHECACHE"});
        }
    }

    @Override
    protected RecordSource createResult()
            throws Exception {
        return (new CacheChecker(this.connection)).check(this.getDataSource(), this.query.getOptions());
    }
}
