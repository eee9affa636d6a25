/*
 * Keeps replication status in a database table of eleven columns, one row per query, source and
 * destination, whose _id key comes from a hash of the query plus both endpoints. A no-argument
 * instance acts as a prototype: create() returns a working instance holding the executor and
 * target table, and every method that touches the database needs those fields. createTable renders
 * and runs the table definition, load fetches a row by its computed key, insert and update write
 * all columns through numbered parameters, and getValue reads a row's values by column name. The
 * order of the columns array ties all of these together.
 */
package DordeNor;

class ReplicationStatusTable2 extends StatusHandler
{
    /**
     * The order here is the contract: descriptor i is read from status.values[i] in getValue and
     * is bound to parameter p(i+1) in insert and update, so inserting or reordering a column means
     * changing all of those together.
     */
    protected static ColumnDescriptor columns[] = {
        new ColumnDescriptor(1, "", "", "", "", "_id", null, 12, 255, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(2, "", "", "", "", "ReplicateId", null, 12, 255, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(3, "", "", "", "", "Source", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(4, "", "", "", "", "Destination", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(5, "", "", "", "", "Query", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(6, "", "", "", "", "LastModTime", null, 
        93, 20, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(7, "", "", "", "", "LastRunTime", null, 93, 20, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(8, "", "", "", "", "Status", null, 12, 1, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(9, "", "", "", "", "Info", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(10, "", "", "", "", "AffectedRows", null, 4, 
        11, 10, 0, false, false, false, true, true, false, false, null, null, null), new ColumnDescriptor(11, "", "", "", "", "Other", null, 12, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null)
    };
    /**
     * Positions of each column within the columns array and within a status row's values; position
     * 0 is the _id key that update filters on.
     */
    private static final int IDIX = 0;
    private static final int REPLICATEIDIX = 1;
    private static final int SOURCEIDIX = 2;
    private static final int DESTINATIONIDIX = 3;
    private static final int QUERYIDIX = 4;
    private static final int LASTMODTIMEIDIX = 5;
    private static final int LASTRUNTIMEIDIX = 6;
    private static final int STATUSIDIX = 7;
    private static final int INFOIDIX = 8;
    private static final int AFFECTEDROWSIDIX = 9;
    private static final int OTHERIDIX = 10;
    private EbayConnectionBase request;
    private DataProvider executor;
    private CryptoProviderFactory dbObject;
    private SqlSource table;
    private String description;

    public ReplicationStatusTable2()
    {
    }

    /**
     * True only when the first handler returned by SyncStatusManager is an instance of this class
     * or of a subclass.
     */
    @Override
    public boolean isCurrent()
    {
        StatusHandler jsh = SyncStatusManager.firstHandler();
        
        if(jsh instanceof ReplicationStatusTable2)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Compares the layout in columns against the given descriptors through columnsMatch, so a
     * caller can tell whether an existing table fits this handler.
     */
    @Override
    public boolean matches(ColumnDescriptor columns1[])
    {
        return columnsMatch(columns, columns1);
    }

    /**
     * Works as a factory on the prototype: the receiver is left unchanged and a fresh instance
     * gets the four collaborators, so calls made on the prototype itself would find executor and
     * table null.
     */
    @Override
    public StatusHandler create(EbayConnectionBase req, DataProvider exec, SqlSource it, CryptoProviderFactory dbo)
    {
        ReplicationStatusTable2 res = new ReplicationStatusTable2();
        
        res.request = req;
        res.executor = exec;
        res.table = it;
        res.dbObject = dbo;
        return res;
    }

    /**
     * Turns each descriptor into a column definition, renders a CREATE TABLE for the target table
     * with the renderer named "Sqlite", parses that text back into a statement and runs it with no
     * parameters.
     */
    @Override
    public void createTable() throws Exception
    {
        CloneableList vb = new CloneableList();
        ColumnDescriptor columnMeta[];
        int i = (columnMeta = columns).length;
        
        for(int j = 0; j < i; j++)
        {
            ColumnDescriptor cm = columnMeta[j];
            vb.add(ColumnDefConverter.convert(cm));
        }
        
        CreateTableStatement vq = new CreateTableStatement(null);
        vq.setColumns2(vb);
        vq.setTable(table);
        CryptoProviderFactory qp = CryptoProviderFactory.createByName("Sqlite");
        String s = qp.render(vq);
        RecordSource res = null;
        
        try
        {
            Statement2 treq = Statement2.parse(s);
            
            ServiceRequest oreq =
                new ServiceRequest(treq, 1);
            res = executor.execute(oreq, null, 0);
        }
        finally
        {
            if(res != null)
            {
                try
                {
                    res.close();
                }
                catch(Exception e) { }
            }
        }
    }

    @Override
    public void dropTable() throws Exception
    {
        SyncStatusTable.dropTable(executor, table, false);
    }

    /**
     * Selects every column of the row whose _id is the key built from the query hash, the current
     * source and the target server; returns null when no row has that key.
     */
    @Override
    public StatusRow load(TableSource sp, String currentSource,
                        String targetServer) throws Exception
    {
        String columnNames = columnList(columns);
        String sql = ConfigUtil.format("SELECT {0} FROM {1} WHERE _id = @p1",
                new String[] {
                    columnNames, table.getQualifiedName()
                });
        String hash = queryKey(sp);
        
        String key = SyncStatusTable.computeKey(hash, currentSource,
                                            targetServer);
        
        ParameterList params = new ParameterList();
        
        // The key is bound with type code 12, the same code the _id descriptor declares.
        params.add(new Parameter("@p1", 12, key));
        
        Object data[] = fetchRow(executor, sql, params);
        
        if(data != null)
        {
            // The row keeps a link to this handler and to the query it was loaded for.
            StatusRow status = new StatusRow(columns, data);
            status.setOwner(this);
            status.setQuery(sp);
            return status;
        } else
        {
            return null;
        }
    }

    /**
     * Uses hashIfLong on the SQL text first; when that gives null, the hash is computed from a
     * clone whose column list is emptied, so the key does not depend on the selected columns and
     * the caller's TableSource is left unchanged.
     */
    private static String queryKey(TableSource sp) throws Exception
    {
        String result = SyncStatusTable.hashIfLong(sp.getSql());
        
        if(result == null)
        {
            TableSource copy =
                (TableSource) sp .clone();
            
            copy .setColumns(new CloneableList<Column>());
            result = SyncStatusTable.computeQueryHash(copy);
        }
        
        return result;
    }

    @Override
    public void insert(StatusRow status) throws Exception
    {
        CloneableList vb = new CloneableList();
        ParameterList params = new ParameterList();
        int i = 0;
        
        for(int l = columns.length; i < l; i++)
        {
            ColumnDescriptor cm = columns[i];
            NamedColumn ne = new NamedColumn(cm.getName(),
                                           new ExpressionWrapper("@p" + (i + 1)));
            
            vb.add(ne);
            params.add(new Parameter("p" + (i + 1), cm.getType(),
                                            status.get(cm.getName())));
        }
        
        
        // Rendered with the default renderer, unlike createTable, which asks for the one named
        // "Sqlite".
        CryptoProviderFactory qp = CryptoProviderFactory.createDefault();
        
        InsertStatement in = new InsertStatement(null);
        
        in.setTable(table);
        in.setValues(vb);
        RecordSource res = null;
        
        try
        {
            String s = qp.render(in);
            ServiceRequest res1 = new ServiceRequest(Statement2.parse(s), 1);
            res = executor.execute(res1, params, 0);
        }
        finally
        {
            if(res != null)
            {
                try
                {
                    res.close();
                }
                catch(Exception e) { }
            }
        }
    }

    /**
     * Sets all eleven columns from p1 to p11, then filters on _id with one more parameter carrying
     * the _id value again.
     */
    @Override
    public void update(StatusRow status) throws Exception
    {
        CloneableList vb = new CloneableList();
        ParameterList params = new ParameterList();
        int i = 0;
        
        for(int l = columns.length; i < l; i++)
        {
            ColumnDescriptor cm = columns[i];
            NamedColumn ne = new NamedColumn(cm.getName(),
                                           new ExpressionWrapper("@p" + (i + 1)));
            vb.add(ne);
            
            params.add(new Parameter("p" + (i + 1), cm.getType(),
                                            status.get(cm.getName())));
        }
        
        ColumnDescriptor columnMeta = columns[0];
        NamedColumn wleft = new NamedColumn(columnMeta.getName());
        // params holds eleven entries here, so the filter placeholder becomes @p12; the add just
        // below also reads size 11 and so names its parameter p12 to match.
        ColumnFilter wc = new ColumnFilter(wleft, Operator.EQUAL,
                                            new ExpressionWrapper("@p" + (params.size() + 1)));

        params.add(new Parameter(
                                            "p" + (params.size() + 1),
                                            columnMeta.getType(),
                                            status.get(columnMeta.getName())));
        
        CryptoProviderFactory qp =CryptoProviderFactory.createDefault();
        
        UpdateStatement up = new UpdateStatement(null);
        up.setTable(table);
        up.setValues(vb);
        up.setWhere(wc);
        RecordSource rs = null;
        
        try
        {
            String q = qp.render(up);
            ServiceRequest req = new ServiceRequest(Statement2.parse(q),1);
            rs = executor.execute(req, params, 0);
        }
        finally
        {
            if(rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(Exception e) { }
            }
        }
    }

    /**
     * Maps a column name, compared case-sensitively, to its fixed position in the row's values;
     * the positions must follow the order of columns, and any other name throws.
     */
    @Override
    public Object getValue(String columnName, StatusRow status)
                        throws Exception
    {
        if(columnName.equals("_id"))
        {
            return status.values[0];
        }
        
        if(columnName.equals("ReplicateId"))
        {
            return status.values[1];
        }
        
        if(columnName.equals("Source"))
        {
            return status.values[2];
        }
        
        if(columnName.equals("Destination"))
        {
            return status.values[3];
        }
        
        if(columnName.equals("Query"))
        {
            return status.values[4];
        }
        
        if(columnName.equals("LastModTime"))
        {
            return status.values[5];
        }
        
        if(columnName.equals("LastRunTime"))
        {
            return status.values[6];
        }
        
        if(columnName.equals("Status"))
        {
            return status.values[7];
        }
        
        if(columnName.equals("Info"))
        {
            return status.values[8];
        }
        
        if(columnName.equals("AffectedRows"))
        {
            return status.values[9];
        }
        
        if(columnName.equals("Other"))
        {
            return status.values[10];
        } else
        {
            throw new Exception("Unknown status table field.");
        }
    }

}
