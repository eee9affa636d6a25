/*
 * Holds a column descriptor and an SqlConstants value, both set in the constructor and returned
 * unchanged by the two ColumnBinding getters.
 */
package DordeNor;

public class ColumnInfo implements ColumnBinding {

    private ColumnDescriptor column;
    private SqlConstants type;

    public ColumnInfo(ColumnDescriptor column, SqlConstants value) {
        this.column = column;
        this.type = value;
    }

    @Override
    public ColumnDescriptor getColumn() {
        return column;
    }

    @Override
    public SqlConstants getType() {
        return type;
    }

}
