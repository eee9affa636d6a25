/*
 * Extends DataProvider with statement preparation, cursor opening, metadata, options, a delegate
 * provider and catalog selection.
 */
package DordeNor;

public interface StatementFactory2 extends DataProvider
{
    Cursor prepareStatement(TableSource attributes, SqlSource sql, CursorOptions ref) throws Exception;

    RecordSource openCursor(SelectClause query, ParameterList scope, int param, PendingParameters handler, SqlSource sql) throws Exception;

    Connection3 getMetadata();

    DataProvider getDelegate();

    void setCatalog(String catalog);

    ExecOptions getOptions();
}
