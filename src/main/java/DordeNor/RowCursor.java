package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over the rows of a script query (<code>name.rsd?input=value&amp;...</code>) or of an
 * operation, run by the {@link ScriptEngine} with the inputs given. The run takes place on the first
 * move unless the cursor is opened running. The page size is the most rows the cursor gives (0: all);
 * the fetch size is the most rows it keeps behind the current one to move back to (0: all).
 */
class RowCursor
{
	private final ScriptEngine engine;
	private final String query;
	private final Command2 command;
	private final ItemData input = new ItemData(RequestContext.INPUT);
	private final ScriptHandler handler;
	private List<ItemData> rows;
	private int first;
	private int rowIndex = -1;
	private int fetchSize;
	private int pageSize;
	private ConfigSource lastRow;
	private boolean closed;

	private RowCursor(ScriptEngine engine, String query, Command2 command, ConfigSource input, Request3 params,
			ScriptHandler handler)
	{
		this.engine = engine;
		this.query = query;
		this.command = command;
		this.input.copyFrom(input, false);
		if (params != null)
		{
			this.input.copyFrom(params.getInputs(), false);
		}
		this.handler = handler != null ? handler : new ScriptHandler();
	}

	/**
	 * A cursor over the rows of a script query; params adds inputs, handler receives the rows (null: the
	 * cursor's own), run runs the query at once.
	 */
	public static RowCursor open(ScriptEngine engine, String query, ConfigSource input, Request3 params,
			ScriptHandler handler, boolean run) throws ConfigException
	{
		RowCursor cursor = new RowCursor(engine, query, null, input, params, handler);
		if (run)
		{
			cursor.run();
		}
		return cursor;
	}

	/**
	 * A cursor over the rows an operation pushes; see {@link #open(ScriptEngine, String, ConfigSource,
	 * Request3, ScriptHandler, boolean)}.
	 */
	public static RowCursor open(ScriptEngine engine, Command2 command, ConfigSource input, Request3 params,
			ScriptHandler handler, boolean run) throws ConfigException
	{
		RowCursor cursor = new RowCursor(engine, null, command, input, params, handler);
		if (run)
		{
			cursor.run();
		}
		return cursor;
	}

	private void run() throws ConfigException
	{
		if (rows != null)
		{
			return;
		}
		if (closed)
		{
			throw new ConfigException("rsb:cursor", "The cursor is closed.");
		}
		try
		{
			Request3 context = engine.prepare(query != null ? query : "", handler);
			context.getInputs().copyFrom(input, false);
			if (command != null)
			{
				context.invoke(command, context.getInputs(), row -> handler.onRow((ItemData) row), null);
			}
			else
			{
				String name = ScriptQuery.nameOf(query);
				EntryInfo entry = engine.findEntry(name, 2);
				if (entry == null)
				{
					throw new ConfigException("rsb:cursor", "The script '" + name + "' does not exist.");
				}
				engine.run(context, entry);
			}
		}
		catch (ConfigException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConfigException("rsb:cursor", ConfigUtil.describe(e), e);
		}
		rows = new ArrayList<ItemData>(handler.getRows());
		if (pageSize > 0 && rows.size() > pageSize)
		{
			rows = rows.subList(0, pageSize);
		}
	}

	public int getRowIndex()
	{
		return rowIndex;
	}

	/**
	 * Moves to the row of the index (from 0), among the rows kept.
	 */
	public void setRowIndex(int rowIndex) throws ConfigException
	{
		run();
		if (rowIndex < first || rowIndex >= rows.size())
		{
			throw new ConfigException("rsb:cursor", "The row " + rowIndex + " is not available.");
		}
		this.rowIndex = rowIndex;
	}

	public int getFetchSize()
	{
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) throws ConfigException
	{
		this.fetchSize = fetchSize;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize) throws ConfigException
	{
		if (rows != null)
		{
			throw new ConfigException("rsb:cursor", "The page size cannot change once the rows are read.");
		}
		this.pageSize = pageSize;
	}

	/**
	 * Moves by the increment (-1: to the next row); false when no row is there.
	 */
	public boolean advance(int increment) throws ConfigException
	{
		run();
		int next = rowIndex + (increment < 0 ? 1 : increment);
		if (next >= rows.size())
		{
			rowIndex = rows.size();
			return false;
		}
		rowIndex = next;
		if (fetchSize > 0)
		{
			first = Math.max(first, rowIndex - fetchSize);
		}
		return true;
	}

	/**
	 * The current row.
	 */
	public ConfigSource read() throws ConfigException
	{
		run();
		if (rowIndex < first || rowIndex >= rows.size())
		{
			throw new ConfigException("rsb:cursor", "The cursor is not on a row.");
		}
		lastRow = rows.get(rowIndex);
		return lastRow;
	}

	/**
	 * The next row, without moving to it, or null after the last one.
	 */
	public ConfigSource peek() throws ConfigException
	{
		run();
		return rowIndex + 1 < rows.size() ? rows.get(rowIndex + 1) : null;
	}

	/**
	 * Adds the inputs of the context to those of the query.
	 */
	public void setParameters(Request3 params) throws ConfigException
	{
		if (rows != null)
		{
			throw new ConfigException("rsb:cursor", "The parameters cannot change once the rows are read.");
		}
		input.copyFrom(params.getInputs(), false);
	}

	/**
	 * Closes the cursor; an error is thrown on to the caller.
	 */
	public void close(ConfigException error) throws ConfigException
	{
		closed = true;
		rows = null;
		if (error != null)
		{
			throw error;
		}
	}

	/**
	 * The row read last, or null.
	 */
	public ConfigSource getLastRow()
	{
		return lastRow;
	}

	public boolean isDone()
	{
		return closed || (rows != null && rowIndex >= rows.size());
	}
}
