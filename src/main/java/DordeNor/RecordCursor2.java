/*
 * Cursor over fixed-size page records that holds its long value in a field while it has no page,
 * and otherwise reads and writes that value eight bytes past the record's start position.
 */
package DordeNor;

class RecordCursor2 extends PageCursor
{
	private long m_value;
	private RecordCursor2 m_prevCurs;
	private RecordCursor2 m_nextCurs;
	
	public RecordCursor2(Page page, int pos)
	{
		super(page, pos);
	}
	
	public RecordCursor2()
	{
	}
	
    public long getLongValue()
    {
        if ( page == null )
        {
            return m_value;
        }
        else
        {
        	return page.readLong(position + 8);
        }
    }

    public void setLongValue( long value)
    {
        if ( page == null )
        {
            m_value = value;
        }
        else
        {
        	page.writeLong(position + 8, value);
        }
    }
    
    public static PagePointer toPointer(RecordCursor2 recordcursor)
    {
        return new PagePointer(recordcursor.page, recordcursor.position);
    }

    /**
     * Moves forward by whole 12-byte records and returns the new position; for example, advance(2)
     * from position 0 gives 24.
     */
    public int advance(int size)
    {
    	position += (size * 12);
    	return position;
    }
}
