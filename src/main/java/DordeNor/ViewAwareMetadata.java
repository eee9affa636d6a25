package DordeNor;

import java.util.ArrayList;
import java.util.List;

public class ViewAwareMetadata extends DelegatingMetadata {
    private Request2 connection;
    private List<ViewProvider> viewProviders;

    public ViewAwareMetadata(Request2 conn, MetadataContext info) {
        super(conn, info);
        this.connection = conn;
        this.viewProviders = new ArrayList<>();
    }

    public void addViewProvider(ViewProvider provider) {
        this.viewProviders.add(provider);
    }

    @Override
    public ColumnDescriptor[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
        String connectionCatalog = this.connection.getCatalog();
        String connectionSchema = this.connection.getSchema();
        if ((catalog == null || ConfigUtil.equalsIgnoreCase(catalog, connectionCatalog)) && (schemaPattern == null || ConfigUtil.equalsIgnoreCase(schemaPattern, connectionSchema)) && !ConfigUtil.isNullOrEmpty(tableNamePattern)) {
            String viewName = tableNamePattern;
            ColumnDescriptor[] result = null;

            for (ViewProvider provider : this.viewProviders) {
                String[] viewNames = provider.getNames("VIEWS");
                int i = ConfigUtil.indexOfIgnoreCase(viewNames, viewName);
                if (i >= 0) {
                    viewName = viewNames[i];
                    result = provider.getColumns(viewName);
                    break;
                }
            }

            if (result != null) {
                for(int i = 0; i < result.length; ++i) {
                    ColumnDescriptor descriptor = result[i];
                    result[i] = ColumnDescriptor.derive(descriptor, descriptor.getOrdinal(), connectionCatalog, connectionSchema, viewName, viewName, descriptor.getColumnName(), descriptor.getColumnName(), descriptor.getDataType(), descriptor.getTypeName(), descriptor.getColumnSize(), descriptor.getDecimalDigits(), descriptor.getRadix(), descriptor.getNullable(), descriptor.getRemarks(), descriptor.getDefaultValue(), descriptor.getCharOctetLength(), descriptor.getAutoIncrement(), descriptor.getGenerated(), descriptor.getKeyFlag(), descriptor.getReadOnly(), descriptor.getDescription());
                }

                return result;
            }
        }

        return this.delegate.getColumns(catalog, schemaPattern, tableNamePattern);
    }

    @Override
    public TableInfo[] getTables(String arg0, String arg1, String arg2) throws Exception {
        TableInfoList infos = new TableInfoList();
        String connectionCatalog = this.connection.getCatalog();
        String connectionSchema = this.connection.getSchema();
        if (this.viewProviders != null) {
            for(int i = 0; i < this.viewProviders.size(); ++i) {
                for (String viewName : this.viewProviders.get(i).getNames("VIEWS")) {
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
    public QueryResult executeQuery(ServiceRequest qc, QueryOptions f, int seed) throws Exception {
        if (new ViewAwareMetadata.ViewSubstitutingWalker().matchesViews(this.viewProviders, qc.getStatement())) {
            // the query touches a provided view, so it runs against the rewritten statement
            QueryPlan plan = new QueryPlan();
            plan.setConnection(this.connection);
            plan.setStatement(qc.getStatement());
            plan.setMode(1);
            plan.prepare();
            return plan.execute(new QueryOptions());
        }

        return super.executeQuery(qc, f, seed);
    }

    class ViewSubstitutingWalker extends BaseRewriter {
        private List<ViewProvider> providers;

        ViewSubstitutingWalker() {
        }

        public boolean matchesViews(List<ViewProvider> views, Statement2 qrec) throws Exception {
            this.providers = views;
            return this.rewriteRequest(qrec);
        }

        @Override
        protected SqlSource rewritePlainSelect(SqlSource plainSelect) throws Exception {
            if (plainSelect.isNested() && plainSelect.isSubquery()) {
                return super.rewritePlainSelect(plainSelect);
            } else {
                SqlSource newSelect = plainSelect;

                for (ViewProvider provider : this.providers) {
                    newSelect = provider.rewriteSource(newSelect);
                }

                return newSelect;
            }
        }

        @Override
        protected Column rewriteExpression(Column col) throws Exception {
            if (col instanceof NamedColumn && col.getQualifier() == null) {
                SqlSource statement = this.currentSelect.getFrom();
                if (statement != null) {
                    if (col instanceof WildcardColumn) {
                        return new WildcardColumn(statement);
                    }

                    SqlSource original = statement;

                    for (ViewProvider provider : this.providers) {
                        statement = provider.rewriteSource(statement);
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
