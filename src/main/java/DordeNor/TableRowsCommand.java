/*
 * Answers a select against one table from rows cached in the connection's catalog, and switches to
 * a real query when the first cached row lacks a selected column. prepareExecution looks up the
 * table's metadata, checks the first cached row against the select list and, when a column is
 * missing, rewrites the select to match that row's key column values. The missingColumns field
 * carries that decision to createResult, which then either runs the rewritten query through the
 * base class or wraps the cached rows, so prepareExecution must run first.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TableRowsCommand extends SelectExecutor
{
    /**
     * Set by prepareExecution and read by createResult; once set it is not cleared for this
     * instance.
     */
    private boolean missingColumns;
    
    TableRowsCommand()
    {
        missingColumns = false;
    }

    @Override
    protected void prepareExecution() throws Exception
    {
        super.prepareExecution();
        
        loadColumnMetas();
        
        TableMeta tableMeta = null;
        String tableName = tableRef == null ? null : tableRef.getName();
        
        if(columnMetas != null && tableName != null)
        {
            // Metadata is looked up under the lowercased table name.
            final String key = tableName.toLowerCase();
            
            if(columnMetas.containsKey(key))
            {
                tableMeta = columnMetas.get(key);
            }
        }
        
        SelectClause select = query.getSelect();
        
        // Only a select marked as cached is checked and rewritten; any other select runs
        // unchanged.
        if(select == null || !select.isCached())
        {
            return;
        }
        
        List qcs = getTableColumns();
        
        // With no catalog or no cached rows there is nothing to compare, so the query is left as
        // it is.
        if(qcs == null || qcs.size() <= 0)
        {
            return;
        }
        
        ConfigSource ic = (ConfigSource)  qcs.get(0);
        
        // Reached only when cached rows exist; an absent metadata entry or an empty select list
        // both end in the same not-found error.
        if(tableMeta == null || query.getSelect().getColumns().size() <= 0)
        {
            throw new ConfigException("", Messages.format("The table '{0}' was not found in the metadata database.", new Object[] { tableName }));
        }
        
        Column column;
        
        // A selected column missing from the first row forces a new query.
        for(Iterator it = query.getSelect().getColumns().iterator(); it.hasNext();)
        {
            column = (Column)it.next();
            
            if(ic.getValue(column.getName()) == null)
            {
                missingColumns = true;
                break;
            }
        }
        
        if(missingColumns)
        {
            // Builds a query matching the first cached row by its key columns, copies that query's
            // condition onto the select, marks the select uncached, then renders and parses the
            // result to replace the current query.
            Statement2 req = buildSelectQuery(tableName, tableMeta, ic);
            
            CryptoProviderFactory qp = CryptoProviderFactory.createDefault();
            select.setCached(false);
            select.setCondition(req.getTableSource().getCondition());
            qp.setTableSource(select);
            
            req = Statement2.parse(qp.describe());
            replaceQuery(req);
        }
    }

    @Override
    protected RecordSource createResult()
                        throws Exception
    {
        if(missingColumns)
        {
            return super.createResult();
        }
        
        List qcs;
        
        // Without a catalog the result set is built over an empty list.
        if(connection.getCatalog() != null)
        {
            qcs = getTableColumns();
        } else
        {
            qcs = new ArrayList();
        }
        
        Statement2 rq1 = getQuery();
        
        return new QueryResultSet(qcs, rq1.getTableSource(), connection, this);
    }

    /**
     * Returns the catalog rows for the referenced table when it has a name, every catalog row
     * otherwise, and null when the connection has no catalog.
     */
    private List getTableColumns()
    {
        String tableName = tableRef == null ? null : tableRef.getName();
        TableRowCache db = connection.getCatalog();
        
        if(db != null)
        {
            if(tableRef != null && !ConfigUtil.isNullOrEmpty(tableName))
            {
                return db.find(tableName);
            } else
            {
                return db.getAll();
            }
        } else
        {
            return null;
        }
    }

    /**
     * Builds an equality test for each key column joined by AND; for example, key column Id of a
     * listed numeric type holding 7 and key column Name of another type holding O'Neil give SELECT
     * * FROM [T] WHERE [Id] = 7 AND [Name] = 'O''Neil'.
     */
    private static Statement2 buildSelectQuery(String tableName, TableMeta tableMeta, ConfigSource ic) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        
        sb.append("SELECT * FROM [").append(tableName).append("] WHERE ");
        
        for(int i = 0; i < tableMeta.getColumnCount(); i++)
        {
            if(!tableMeta.isKeyColumn(i))
            {
                continue;
            }
            
            if(!first)
            {
                sb.append(" AND ");
            }
            
            first = false;
            
            final String columnName = tableMeta.getColumnName(i);
            
            sb.append("[").append(columnName).append("] = ");
            
            boolean quoted = false;
            
            // The listed type codes take the value unquoted; every other type code is written as a
            // quoted literal.
            switch(tableMeta.getColumnType(i))
            {
                default:
                    quoted = true;
                    break;
                
                case -6:
                case -5:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 16:
                    quoted = false;
                    break;
            }
            
            if(!quoted)
            {
                sb.append(ic.getValue(columnName));
            } else
            {
                // Quotes inside the value are doubled so they stay part of the literal.
                sb.append("'").append(String.valueOf(ic.getValue(columnName)).replace("'", "''")).append("'");
            }
        }
        
        return Statement2.parse(sb.toString());
    }
}
