package DordeNor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TableRowsCommand extends QueryCommand
{
    private boolean missingColumns;
    
    TableRowsCommand()
    {
        missingColumns = false;
    }

    @Override
    protected void prepare() throws Exception
    {
        super.prepare();
        
        loadMetadata();
        
        TableMeta tableMeta = null;
        String tableName = target == null ? null : target.getName();
        
        if(tableMetas != null && tableName != null)
        {
            final String key = tableName.toLowerCase();
            
            if(tableMetas.containsKey(key))
            {
                tableMeta = tableMetas.get(key);
            }
        }
        
        SelectClause select = query.getSelect();
        
        if(select == null || !select.isCached())
        {
            return;
        }
        
        List qcs = getTableColumns();
        
        if(qcs == null || qcs.size() <= 0)
        {
            return;
        }
        
        ConfigSource ic = (ConfigSource)  qcs.get(0);
        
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
            Statement2 req = buildSelectQuery(tableName, tableMeta, ic);
            
            CryptoProviderFactory qp = CryptoProviderFactory.createDefault();
            select.setCached(false);
            qp.setSource((TableSource) select);
            qp.setWhere(req.getCondition().toText());
            
            req = Statement2.parse(qp.describe());
            setStatement(req);
        }
    }

    @Override
    protected RecordSource createRecordSource()
                        throws Exception
    {
        if(missingColumns)
        {
            return super.createRecordSource();
        }
        
        List qcs;
        
        if(connection.getCatalog() != null)
        {
            qcs = getTableColumns();
        } else
        {
            qcs = new ArrayList();
        }
        
        Statement2 rq1 = getStatement();
        
        return new QueryResultSet(qcs, rq1.getSql(), connection, this);
    }

    private List getTableColumns()
    {
        String tableName = target == null ? null : target.getName();
        Catalog db = connection.getCatalog();
        
        if(db != null)
        {
            if(target != null && !ConfigUtil.isNullOrEmpty(tableName))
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

    private static Statement2 buildSelectQuery(String tableName, TableMeta tableMeta, ConfigSource ic) throws ConfigException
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
