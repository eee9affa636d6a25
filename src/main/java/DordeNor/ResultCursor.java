/*
 * Adapts a RowCursor, opened from a query string or a command, to the ResultReader interface by
 * passing each call straight through. advance moves by -1 and advanceBy by the given count. The
 * iterator drives the same cursor, so iteration and direct calls share one position.
 */
package DordeNor;

import java.util.Iterator;

/**
   Wraps a cursor to provide a public API.
 */

public class ResultCursor implements ResultReader
{
    private RowCursor cursor = null;

    public ResultCursor(ScriptEngine engine, String q, ConfigSource r) throws ConfigException
    {
		cursor = RowCursor.open(engine, q, r, null, null, false);
    }

    public ResultCursor(ScriptEngine engine, Command2 cmd, ConfigSource r) throws ConfigException
    {
	cursor = RowCursor.open(engine, cmd, r, null, null, false);
    }

    @Override
    public int getRowIndex() { return cursor.getRowIndex(); }	
    @Override
    public void setRowIndex(int ri) throws ConfigException { cursor.setRowIndex(ri); }
    @Override
    public int getFetchSize() { return cursor.getFetchSize(); }	
    @Override
    public void setFetchSize(int fs) throws ConfigException { cursor.setFetchSize(fs); }
    @Override
    public int getPageSize() { return cursor.getPageSize(); }	
    @Override
    public void setPageSize(int ps) throws ConfigException { cursor.setPageSize(ps); }
    public RowCursor getCursor() { return cursor; }
    
    @Override
    public boolean advance() throws ConfigException { return cursor.advance(-1); }
    @Override
    public boolean advanceBy(int increment) throws ConfigException { return cursor.advance(increment); }

    @Override
    public ConfigSource readRow() throws ConfigException { return cursor.read(); }
    @Override
    public ConfigSource peekRow() throws ConfigException { return cursor.peek(); }

    @Override
    public void setParams(Request3 data) throws ConfigException { cursor.setParameters(data); }

    /**
     * The cast selects the ConfigException overload of close; closeWithError passes the error in
     * place of null.
     */
    @Override
    public void close() throws ConfigException { cursor.close((ConfigException) null); }
    @Override
    public void closeWithError(ConfigException e) throws ConfigException { cursor.close(e); }

    @Override
    public ConfigSource getLastRow() throws ConfigException { return cursor.getLastRow(); }

    @Override
    public boolean isDone() { return cursor.isDone(); }
    
    @Override
    public Iterator<ConfigSource> iterator()
    {
	// Each new iterator continues on the shared cursor instead of starting over.
	return new ResultIterator();
    }
    
    class ResultIterator implements java.util.Iterator<ConfigSource>
    {
	@Override
	public boolean hasNext()
	{
	    try {
		// Each call to hasNext advances the cursor, so it must be called exactly once before each
		// next.
		return cursor.advance(-1);
	    } catch (ConfigException e) {
		// Checked ConfigExceptions are wrapped in RuntimeException because Iterator methods cannot
		// throw them.
		throw new RuntimeException(e);
	    }
	}

	@Override
	public ConfigSource next()
	{
	    try {
		return cursor.read();
	    } catch (ConfigException e) {
		throw new RuntimeException(e);
	    }
	}

	@Override
	public void remove()
	{
	    throw new RuntimeException("Remove is not supported.");
	}
    }
}
