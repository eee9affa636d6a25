/*
 * Serves rows held in memory as Vectors through the RecordSource interface, using a row index that
 * starts at -1, before the first row. addRow appends rows, and next, previous and absolute move
 * the index. getValue reads a column of the current row and converts it through the default
 * ValueFormatter when a different type is requested. close and reset drop all rows and rewind the
 * index.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Vector;

public class RecordCursor implements RecordSource
{
    /**
     * Each element is a Vector of column values for one row, in the same order as columns.
     */
    private ArrayList rows = new ArrayList();
    private int rowIndex = -1;
    private ColumnDescriptor[] columns;
    private ValueFormatter formatter;

    public RecordCursor(ColumnDescriptor[] columns1)
    {
        this.columns = columns1;
        this.formatter = ValueFormatter.DEFAULT;
    }

    public void addRow(Vector vector)
    {
        this.rows.add(vector);
    }

    @Override
    public boolean previous() throws Exception
    {
        if (rowIndex == 0) {
            return false;
        } else {
            rowIndex--;
            return true;
        }
    }

    @Override
    public boolean next() throws Exception
    {
        // Stops on the last row. With 3 rows, a cursor at row 2 returns false and stays put. With
        // no rows, -1 equals 0 - 1, so next returns false at once.
        if (rowIndex == rows.size() - 1) {
            return false;
        } else {
            rowIndex++;
            return true;
        }
    }

    public boolean hasRowAt(int index) throws Exception
    {
        return index >= 0 && index < rowIndex;
    }

    /**
     * Replaces the list instead of clearing it, so a caller that still holds the old list keeps
     * its rows.
     */
    public void reset() throws Exception
    {
        rowIndex = -1;
        rows = new ArrayList();
    }

    @Override
    public ColumnDescriptor[] getColumns() throws Exception
    {
        return columns;
    }

    @Override
    public Object getValue(int columnIndex) throws Exception
    {
        Vector vector = (Vector) rows.get(rowIndex);
        return vector.get(columnIndex);
    }

    /**
     * Null values pass through unchanged. Otherwise, a value whose column type differs from the
     * requested type is converted from its String form using that column's scale.
     */
    @Override
    public Object getValue(int columnIndex, int type) throws Exception
    {
        Vector vector = (Vector) rows.get(rowIndex);
        Object value = vector.get(columnIndex);
        if (value == null) {
            return value;
        } else if (type != columns[columnIndex].getType()) {
            int scale = columns[columnIndex].getScale();
            return formatter.convert(String.valueOf(value), type, scale);
        } else {
            return value;
        }
    }

    public int getRowSize()
    {
        Vector vector = (Vector) rows.get(rowIndex);
        return vector.size();
    }

    /**
     * Always reports -1, as getUpdateCount does; getRowCount gives the number of stored rows.
     */
    public int getTotalRows() throws Exception
    {
        return -1;
    }

    @Override
    public void setListener(RecordListener recordListener)
    {
    }

    @Override
    public boolean absolute(int row) throws Exception
    {
        // Accepts -1 (before the first row) up to the last row index; any other value returns
        // false and keeps the current position.
        if (row < -1 || row >= rows.size()) {
            return false;
        }
        rowIndex = row;
        return true;
    }

    @Override
    public void close() throws Exception
    {
        reset();
    }

    @Override
    public int getColumnCount()
    {
        return columns.length;
    }

    @Override
    public int getRow() throws Exception
    {
        return rowIndex;
    }

    @Override
    public int getRowCount() throws Exception
    {
        return rows.size();
    }

    @Override
    public int getUpdateCount() throws Exception
    {
        return -1;
    }
}
