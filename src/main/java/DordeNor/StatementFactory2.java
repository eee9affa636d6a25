package DordeNor;

public interface StatementFactory2 extends DataProvider
{
    PreparedCommand prepareStatement(TableSource attributes, SqlSource sql, CommandOptions ref) throws Exception;

    RecordSource openCursor(SelectQuery query, QueryScope scope, int param, RowHandler handler, SqlSource sql) throws Exception;

    Connection3 getMetadata();

    DataProvider getDelegate();

    void setCatalog(String catalog);

    ProviderOptions getOptions();
}
