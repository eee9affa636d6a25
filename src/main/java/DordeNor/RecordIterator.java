package DordeNor;

import java.util.Iterator;

/**
 * Scans through an internal collection of column data, one row of
 * COLUMN_COUNT columns at a time.
 */
public abstract class RecordIterator
	implements Iterator
{

	/**
	 * Filter flag: accept any row.
	 */
	public final static int FLAG_ACCEPT_ANY = 1;

	/**
	 * Number of columns per row.
	 */
	public final static int COLUMN_COUNT = 12;

	/**
	 * Start index of the current row.
	 */
	private int position;

	/**
	 * Tabular data collection.
	 */
	private String[] columns;

	
	
	//// Constructor

	protected RecordIterator()
	{
		this.columns = buildColumns();
		// position starts one row before index 0. With COLUMN_COUNT 12 it is -12, so the first
		// advance lands on 0.
		this.position = -1 * RecordIterator.COLUMN_COUNT;
	}
	
	
	
	////Iterator interface

	/**
	 * Resets the internal pointer to just before the first row.
	 */
	public void reset()
	{
		position = -1 * COLUMN_COUNT;
	}

	/**
	 * Obtains the next element of the collection.
	 */
	@Override
	public Object next()
	{
		// Only rows whose column 8 is "true"
		return advance( 0 );
	}

	/**
	 * Moves to the next row that matches the filterMode.
	 * @param filterMode
	 * 			FLAG_ACCEPT_ANY to accept any row, else only rows whose column 8 is "true".
	 * @return
	 * 			This iterator, or null when no further row matches.
	 */
	public Object advance( int filterMode )
	{
		if( columns != null )
		{
			int cursor;
			// Only the row start is bounds-checked. buildColumns must return a length that is a
			// multiple of COLUMN_COUNT, or column reads run past the end.
			for( int offset = COLUMN_COUNT; ( cursor = position + offset ) < columns.length; offset += COLUMN_COUNT )
			{
				// When bit 1 of filterMode is set, the next row is accepted whatever column 8
				// holds.
				if( ( filterMode & FLAG_ACCEPT_ANY ) > 0 )
				{
					position = cursor;
					return this;
				}
				// The match is exact and case-sensitive, so "TRUE" or null rejects the row.
				if( "true".equals( columns[cursor + 8] ) )
				{
					position = cursor;
					return this;
				}
			}
		}

		// position is unchanged on no match, so the last matched row stays current.
		return null;
	}

	/**
	 * Always throws java.util.UnsupportedOperationException.
	 */
	@Override
	public boolean hasNext()
	{
		throw new UnsupportedOperationException( "hasNext" );
	}

	/**
	 * Always throws java.util.UnsupportedOperationException.
	 */
	@Override
	public void remove()
	{
		throw new UnsupportedOperationException ("remove");
	}

	
	
	//// API

	/**
	 * Returns column 0 of the current row.
	 */
	public String getKey()
	{
		// This is valid only after advance returned non-null. Before that, position is -12 and the
		// read throws ArrayIndexOutOfBoundsException.
		return columns[position];
	}

	/**
	 * Returns column 1 of the current row.
	 */
	public String getValue()
	{
		return columns[position + 1];
	}

	/**
	 * Returns column 2 of the current row.
	 */
	public String getColumn2()
	{
		return columns[position + 2];
	}

	/**
	 * Returns column 3 of the current row.
	 */
	public String getColumn3()
	{
		return columns[position + 3];
	}

	/**
	 * Returns column 4 of the current row.
	 */
	public String getColumn4()
	{
		return columns[position + 4];
	}

	/**
	 * Returns column 5 of the current row.
	 */
	public String getColumn5()
	{
		return columns[position + 5];
	}

	/**
	 * Returns column 6 of the current row.
	 */
	public String getColumn6()
	{
		return columns[position + 6];
	}

	/**
	 * Returns column 7 of the current row.
	 */
	public String getColumn7()
	{
		return columns[position + 7];
	}

	/**
	 * Returns column 8 of the current row, the marker checked by next().
	 */
	public String getColumn8()
	{
		return columns[position + 8];
	}

	/**
	 * Returns column 9 of the current row.
	 */
	public String getColumn9()
	{
		return columns[position + 9];
	}

	/**
	 * Returns column 10 of the current row.
	 */
	public String getColumn10()
	{
		return columns[position + 10];
	}

	/**
	 * Returns column 11 of the current row.
	 */
	public String getColumn11()
	{
		return columns[position + 11];
	}

	protected abstract boolean accepts( String dat );

	/**
	 * Creates the underlying tabular collection.
	 */
	protected abstract String[] buildColumns();

}
