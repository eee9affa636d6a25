package DordeNor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Result set that runs its queries in slices and buffers their rows,
 * skipping rows whose key columns were already seen.
 */
class SlicedResultSet implements RecordSource
{
	public static int maxSliceSize = 10;
	public static boolean useSlicing = false;
	private Slice firstSlice;

	private Slice currentSlice;
	private int fetchSize = 1;
	private ColumnMeta[] cachedColumns;
	private HashSet<Integer> seenKeys = new HashSet<Integer>();

	public SlicedResultSet(List<SelectClause> queries, QueryEngine connection, CursorProvider pl, QueryConnection qcon, int mc, ExecutionListener listener)
	{
		Slice root = new Slice(connection, pl, qcon, mc, listener);
		this.firstSlice = root;

		for (SelectClause qEntity : queries)
		{
			if (!root.addQuery(qEntity))
			{
				root = root.setNext(new Slice(connection, pl, qcon, mc, listener));
				root.addQuery(qEntity);
			}
		}
	}

	@Override
	public boolean isAtEnd() throws Exception
	{
		return false;
	}

	/**
	* Moves the cursor forward one row from its current position, continuing
	* with the next slice when the current one has no more rows.
	* @return true if the new current row is valid, false if there are no more rows
	* @throws Exception
	*/
	@Override
	public boolean next() throws Exception
	{
		while (currentSlice != null)
		{
			if (currentSlice.nextRow())
			{
				return true;
			}
			else if (moveToNextSlice())
			{
				continue;
			}
			else
			{
				break;
			}
		}

		return false;
	}

	@Override
	public boolean seekRelative(int rows) throws Exception
	{
		if (rows == -1)
		{
			return advance();
		}
		else
		{
			return false;
		}
	}

	@Override
	public void close() throws Exception
	{
		seenKeys.clear();
		Slice s = firstSlice;
		while (s != null)
		{
			s.close();
			s = s.getNext();
		}
	}

	@Override
	public ColumnMeta[] getColumns() throws Exception
	{
		if (cachedColumns != null)
			return cachedColumns;
		cachedColumns = firstSlice.getColumns();
		return cachedColumns;
	}

	@Override
	public Object getObject(int column) throws Exception
	{
		return currentSlice.getValue(column);
	}

	@Override
	public Object getObjectAt(int position, int column) throws Exception
	{
		return currentSlice.getValueAt(position, column);
	}

	@Override
	public int getColumnCount()
	{
		return cachedColumns == null ? 0 : cachedColumns.length;
	}

	/**
	* Returns the number of buffered rows of the last slice in the chain.
	*/
	@Override
	public int getRowCount() throws Exception
	{
		int rowCount = 0;
		Slice root = firstSlice;
		while (root != null)
		{
			rowCount = root.size();
			root = root.getNext();
		}

		return rowCount;
	}

	@Override
	public void setListener(RecordListener listener)
	{
		Slice root = firstSlice;
		while (root != null)
		{
			root.setRowListener(listener);
			root = root.getNext();
		}
	}

	/**
	* Returns number of queries in the current slice
	* @return number of queries in the current slice, or 0 if there is none
	* @throws Exception
	*/
	public int getFetchSize() throws Exception
	{
		return currentSlice == null ? 0 : currentSlice.rowCount();
	}

	public void setFetchSize(int rows) throws Exception
	{
		fetchSize = rows;
	}

	public int getFetchSizeValue() throws Exception
	{
		return fetchSize;
	}

	public boolean advance() throws Exception
	{
		currentSlice = firstSlice;
		if (currentSlice != null && currentSlice.loadRows(seenKeys))
		{
			getColumns();
			return true;
		}

		return false;
	}

	public boolean hasRow(int position) throws Exception
	{
		return currentSlice == null ? false : currentSlice.seekRow(position);
	}

	/**
	* Move forward by one slice
	* @return false if there is no more slice to be returned
	*/
	public boolean moveToNextSlice() throws Exception
	{
		if (currentSlice != null)
			currentSlice.clearRows();

		currentSlice = currentSlice.getNextSlice();
		return currentSlice != null && currentSlice.loadRows(seenKeys);
	}

	/**
	 * Always returns false.
	 */
	public boolean isEmptySet()
	{
		return false;
	}

	private class Slice
	{
		private List<SelectClause> queries = new ArrayList<SelectClause>();
		private List<Object[]> rows = new ArrayList<Object[]>();

		private boolean exhausted = false; // don't refetch empty result

		// -1 means the position is before the first row
		private int position = -1;

		private CursorProvider context;
		private QueryEngine source;
		private QueryConnection connection;
		private int limit;
		private ExecutionListener listener;
		private ColumnMeta[] columns;

		private Slice next;

		public Slice(QueryEngine source, CursorProvider context, QueryConnection connection, int limit, ExecutionListener listener)
		{
			this.context = context;
			this.source = source;
			this.connection = connection;
			this.limit = limit;
			this.listener = listener;

			this.next = null;
		}

		private void fetchSlice(HashSet<Integer> seenKeys) throws Exception
		{
			if (rows.size() > 0 || exhausted)
				return;

			int i = 0;
			for (SelectClause query : queries)
			{
				RecordSource rs = null;
				if (SlicedResultSet.useSlicing)
					rs = context.openCursor(query, connection, limit, listener.getContext(), null);
				else
					rs = openQuery(query, i++);

				try
				{
					if (columns == null)
					{
						columns = rs.getColumns();
						if (ExecModel.traceEnabled)
						{
							StringBuilder sb = new StringBuilder();
							for (int j = 0; j < columns.length; j++) {
							    if (columns[j].isKey())
							    {
							        if (sb.length() > 0)
							            sb.append("|");
							        sb.append(columns[j].getName());
							    }
							}
							if (sb.length() > 0)
							    System.out.println("*** Sliced resultset will be combined by key: "+sb+" ***");
							else
							    System.out.println("*** Sliced resultset will be combined without known key ***");
						}
					}

					while (rs.next())
					{
						Object[] row = new Object[columns.length];
						int hashCode = 1;
						for (int j = 0; j < columns.length; j++) {
							Object value = rs.getObject(j);
							row[j] = value;
							if (columns[j].isKey())
							{
							    hashCode = 31 * hashCode + (value == null ? 0 : value.hashCode());
							}
						}
						if (hashCode == 1)
						    rows.add(row);
						else if (!seenKeys.contains(hashCode))
						{
							rows.add(row);
							seenKeys.add(hashCode);
						}
					}
				}
				finally
				{
					rs.close();
				}
			}

			exhausted = rows.size() == 0;
		}

		private RecordSource openQuery(SelectClause q, int slice) throws Exception
		{
		    if (ExecModel.traceEnabled)
		        System.out.println("*** Pushed query slice ("+slice+") *** "+q);
			return source.execute(new QueryCommand(new Statement2(q), 1, null, null), connection, limit);
		}

		public void clearRows() throws Exception
		{
			rows.clear();
		}

		public Slice setNext(Slice next)
		{
			this.next = next;
			return this.next;
		}

		public Slice getNext()
		{
			return this.next;
		}

		public int rowCount()
		{
			return this.queries.size();
		}

		public boolean addQuery(SelectClause query)
		{
			if (maxSliceSize != -1 && this.queries.size() >= maxSliceSize)
				return false;
			this.queries.add(query);
			return true;
		}

		public boolean loadRows(HashSet<Integer> seenKeys) throws Exception
		{
			fetchSlice(seenKeys);
			position = -1;
			return true;
		}

		public boolean nextRow() throws Exception
		{
			if (position + 1 < rows.size())
			{
				position++;
				return true;
			}
			return false;
		}

		public void close() throws Exception
		{
			clearRows();
		}

		public ColumnMeta[] getColumns() throws Exception
		{
			return columns;
		}

		public void setRowListener(RecordListener listener)
		{
			// The listener is ignored.
		}

		public Object getValue(int column) throws Exception
		{
			return position < rows.size() ? rows.get(position)[column] : null;
		}

		public Object getValueAt(int position, int column) throws Exception
		{
			return getValue(position);
		}

		public int size() throws Exception
		{
			return rows.size();
		}

		public boolean seekRow(int currentRow)
		{
			if (currentRow < -1 || currentRow >= rows.size())
				return false;

			this.position = currentRow;
			return true;
		}

		public Slice getNextSlice()
		{
			return next;
		}
	}
}
