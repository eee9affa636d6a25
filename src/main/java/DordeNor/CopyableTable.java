/*
 * Table relation whose copy() builds a new instance through the copy constructor, so copying
 * reuses the base class copy logic.
 */
package DordeNor;

/**
 * Table relation that can create a copy of itself.
 */
public class CopyableTable extends TableRelation 
{
    private static SqlSource DEFAULT_TABLE_REF = new SqlSource(DEFAULT_NAME);
    
    CopyableTable(ExpressionWrapper table_expr, ResultColumn col, String filterName)
    {
        // The filter name serves as both alias and name.
        this(table_expr, col, filterName, filterName);
    }

    protected CopyableTable(Expression a_tableRef, ResultColumn a_column, String a_alias, String name)
    {
        // The table reference fills two base arguments, and every instance shares the same static
        // DEFAULT_TABLE_REF.
        super(a_tableRef, a_tableRef, a_alias, CopyableTable.DEFAULT_TABLE_REF, name, DEFAULT_NAME, a_column);        
    }

    private CopyableTable(CopyableTable other) throws Exception 
    {
        super(other);
    }
    
    @Override
    protected Copyable copy() throws Exception
    {
        return new CopyableTable(this);
    }

}
