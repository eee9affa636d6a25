package DordeNor;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/**
 * Rows held in memory as a record source. A row is an array of values in the order of the columns, or
 * an item whose attributes are named as the columns and hold the values as text.
 */
class ListRecordSource
	implements RecordSource
{
	private final List rows;
	private final ColumnDescriptor[] columns;
	private int row = -1;
	/**
	 * Told of each value read.
	 */
	private RecordListener listener;

	/**
	 * @param select
	 * 			The query the rows answer, or null; the engine applies it to the rows.
	 */
	public ListRecordSource( final TableSource select, final List rows, final ColumnDescriptor[] columns )
	{
		this.rows = rows;
		this.columns = columns;
	}

	@Override
	public boolean next() throws Exception
	{
		if (this.row < this.rows.size())
		{
			this.row++;
		}
		return this.row < this.rows.size();
	}

	@Override
	public boolean previous() throws Exception
	{
		if (this.row >= 0)
		{
			this.row--;
		}
		return this.row >= 0;
	}

	@Override
	public boolean absolute( final int row ) throws Exception
	{
		this.row = Math.max( -1, Math.min( row, this.rows.size() ) );
		return this.row >= 0 && this.row < this.rows.size();
	}

	@Override
	public void close() throws Exception
	{
		this.row = this.rows.size();
	}

	@Override
	public ColumnDescriptor[] getColumns() throws Exception
	{
		return this.columns;
	}

	@Override
	public int getColumnCount()
	{
		return this.columns.length;
	}

	@Override
	public Object getValue( final int column ) throws Exception
	{
		if (this.row < 0 || this.row >= this.rows.size())
		{
			throw new ConfigException( "ListRecordSource", Messages.get( "There is no current row." ) );
		}
		Object current = this.rows.get( this.row );
		Object value;
		if (current instanceof Object[])
		{
			Object[] values = (Object[]) current;
			value = column < values.length ? values[column] : null;
		}
		else
		{
			value = typed( ((ConfigSource) current).get( this.columns[column].getName() ), this.columns[column].getDataType() );
		}
		if (this.listener != null)
		{
			this.listener.notifyValue( value );
		}
		return value;
	}

	/**
	 * A value an item holds as text, as a value of the column's type.
	 */
	private static Object typed( final String value, final int sqlType )
	{
		if (value == null)
		{
			return null;
		}
		switch (sqlType)
		{
			case Types.INTEGER:
				return Integer.valueOf( value );
			case Types.BIGINT:
				return Long.valueOf( value );
			case Types.TIMESTAMP:
				return Timestamp.valueOf( value );
			default:
				return value;
		}
	}

	@Override
	public Object getValue( final int column, final int sqlType ) throws Exception
	{
		return getValue( column );
	}

	@Override
	public int getRow() throws Exception
	{
		return this.row;
	}

	@Override
	public int getRowCount() throws Exception
	{
		return this.rows.size();
	}

	@Override
	public int getUpdateCount() throws Exception
	{
		return -1;
	}

	@Override
	public void setListener( final RecordListener listener )
	{
		this.listener = listener;
	}
}
