/*
 * Adds views from registered ViewCatalog providers to a connection's metadata and query execution.
 * Providers are consulted in the order added: getColumns answers from them before falling back to
 * the delegate, and getTables lists their views ahead of the delegate's tables. executeQuery runs
 * its own QueryPlan when the walker reports that the statement touches a provided view.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

public class ViewAwareMetadata extends ConnectionDecorator {
    private Request2 connection;
    private List<ViewCatalog> viewProviders;

    /**
     * conn must also be a Request2; it is cast and kept for its default catalog and schema and for
     * query plans.
     */
    public ViewAwareMetadata(Connection3 conn, DataProvider info) {
        super(conn, (NameValueSet) null);
        setDelegate(info);
        this.connection = (Request2) conn;
        this.viewProviders = new ArrayList<>();
    }

    public void addViewProvider(ViewCatalog provider) {
        this.viewProviders.add(provider);
    }

    @Override
    public ColumnDescriptor[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
        String connectionCatalog = this.connection.getDefaultCatalog();
        String connectionSchema = this.connection.getDefaultSchema();
        // Views are served only for a non-empty table name, and only when catalog and schema are
        // null or equal, ignoring case, to the connection's defaults; other requests go straight
        // to the delegate.
        if ((catalog == null || ConfigUtil.equalsIgnoreCase(catalog, connectionCatalog)) && (schemaPattern == null || ConfigUtil.equalsIgnoreCase(schemaPattern, connectionSchema)) && !ConfigUtil.isNullOrEmpty(tableNamePattern)) {
            String viewName = tableNamePattern;
            ColumnDescriptor[] result = null;

            // The first provider listing the name wins, and its own spelling of the name is used
            // from here on.
            for (ViewCatalog provider : this.viewProviders) {
                String[] viewNames = provider.getViewNames("VIEWS");
                int i = ConfigUtil.indexOf(viewNames, viewName);
                if (i >= 0) {
                    viewName = viewNames[i];
                    result = provider.getViewColumns(viewName);
                    break;
                }
            }

            if (result != null) {
                // Each descriptor is rebuilt in place with the connection's catalog and schema and
                // the view name, keeping its precision and column name.
                for(int i = 0; i < result.length; ++i) {
                    ColumnDescriptor descriptor = result[i];
                    result[i] = ColumnDescriptor.create(descriptor.getPrecision(), connectionCatalog, connectionSchema, viewName, descriptor.getColumnName(), descriptor);
                }

                return result;
            }
        }

        return this.delegate.getColumns(catalog, schemaPattern, tableNamePattern);
    }

    @Override
    public TableInfo[] getTables(String arg0, String arg1, String arg2) throws Exception {
        TableInfoList infos = new TableInfoList();
        String connectionCatalog = this.connection.getDefaultCatalog();
        String connectionSchema = this.connection.getDefaultSchema();
        if (this.viewProviders != null) {
            for(int i = 0; i < this.viewProviders.size(); ++i) {
                for (String viewName : this.viewProviders.get(i).getViewNames("VIEWS")) {
                    // A null table name lists every view; otherwise the match is case-insensitive
                    // equality, and the catalog and schema arguments are not checked for views.
                    if (arg2 == null || ConfigUtil.equalsIgnoreCase(arg2, viewName)) {
                        infos.add(new TableInfo(connectionCatalog, connectionSchema, viewName, "VIEW", null, null, false, null));
                    }
                }
            }
        }

        if (this.delegate != null) {
            infos.addAll(this.delegate.getTables(arg0, arg1, arg2));
        }

        return infos.toArray();
    }

    @Override
    public RecordSource executeQuery(ServiceRequest qc, ParameterList f, int seed) throws Exception {
        // The seed argument is used only on the fallback path below.
        if (new ViewAwareMetadata.ViewSubstitutingWalker().matchesViews(this.viewProviders, qc.getStatement())) {
            // the query touches a provided view, so it runs against the rewritten statement
            QueryPlan plan = new QueryPlan();
            plan.setConnection(this.connection);
            plan.setStatement(qc.getStatement());
            plan.setMode(1);
            plan.prepare();
            return plan.execute(f);
        }

        return super.executeQuery(qc, f, seed);
    }

    class ViewSubstitutingWalker extends QueryRewriter {
        private List<ViewCatalog> providers;

        ViewSubstitutingWalker() {
        }

        /**
         * Sets the providers that the overridden hooks read before the rewrite starts, so rewrites
         * must go through here.
         */
        public boolean matchesViews(List<ViewCatalog> views, Statement2 qrec) throws Exception {
            this.providers = views;
            return this.rewriteRequest(qrec);
        }

        @Override
        protected SqlSource rewritePlainSelect(SqlSource plainSelect) throws Exception {
            // Nested subqueries get the default handling; any other source is passed through each
            // provider's resolveView in turn, each seeing the previous result.
            if (plainSelect.isNested() && plainSelect.isSubquery()) {
                return super.rewritePlainSelect(plainSelect);
            } else {
                SqlSource newSelect = plainSelect;

                for (ViewCatalog provider : this.providers) {
                    newSelect = provider.resolveView(newSelect);
                }

                return newSelect;
            }
        }

        @Override
        protected Column rewriteExpression(Column col) throws Exception {
            // An unqualified wildcard is qualified with the current table as is. Any other
            // unqualified name is qualified only if the providers resolve that table to a
            // different source, keeping its name, alias and type.
            if (col instanceof NamedColumn && col.getQualifier() == null) {
                SqlSource statement = this.currentQuery.getTable();
                if (statement != null) {
                    if (col instanceof WildcardColumn) {
                        return new WildcardColumn(statement);
                    }

                    SqlSource original = statement;

                    for (ViewCatalog provider : this.providers) {
                        statement = provider.resolveView(statement);
                    }

                    if (original != statement) {
                        return new NamedColumn(statement, col.getName(), col.getAlias(), col.getDataType(), col.hasAlias());
                    }
                }
            }

            return super.rewriteExpression(col);
        }
    }
}
