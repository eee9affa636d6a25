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
	private ColumnDescriptor[] cachedColumns;
	private HashSet<Integer> seenKeys = new HashSet<Integer>();

	public SlicedResultSet(List<SelectClause> queries, DataProvider connection, StatementFactory2 pl, ParameterList qcon, int mc, ExecutionListener listener)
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
	public boolean absolute(int rows) throws Exception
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
	public ColumnDescriptor[] getColumns() throws Exception
	{
		if (cachedColumns != null)
			return cachedColumns;
		cachedColumns = firstSlice.getColumns();
		return cachedColumns;
	}

	@Override
	public Object getValue(int column) throws Exception
	{
		return currentSlice.getValue(column);
	}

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

		private StatementFactory2 context;
		private DataProvider source;
		private ParameterList connection;
		private int limit;
		private ExecutionListener listener;
		private ColumnDescriptor[] columns;

		private Slice next;

		public Slice(DataProvider source, StatementFactory2 context, ParameterList connection, int limit, ExecutionListener listener)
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
							Object value = rs.getValue(j);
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
			return source.execute(new ServiceRequest(new Statement2(q), 1, null, null), connection, limit);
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

		public ColumnDescriptor[] getColumns() throws Exception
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

	/**
	 * Runs a query of the in-memory evaluation on the data source: in slices when a rule the connection's
	 * QuerySlicer names (ItemSpecificsRule unless set otherwise; classes with a constructor without arguments)
	 * splits it into several queries, else as it is.
	 */
	static RecordSource open(Connection3 connection, DataProvider source, ServiceRequest request, ParameterList params, int mode)
		throws Exception
	{
		String rules = connection instanceof ExecutionContext
			? ((ExecutionContext) connection).getNamedValue(DriverOption.QuerySlicer, ItemSpecificsRule.class.getName())
			: ItemSpecificsRule.class.getName();
		for (String name : rules.split(","))
		{
			if (name.trim().length() == 0)
				continue;
			ItemFilter rule = (ItemFilter) Class.forName(name.trim()).getConstructor().newInstance();
			ServiceRequest[] parts = rule.expand(connection instanceof Request2 ? (Request2) connection : null, request);
			if (parts != null && parts.length > 0)
			{
				List<SelectClause> queries = new ArrayList<SelectClause>();
				for (ServiceRequest part : parts)
					queries.add(part.getConnection().getSelect());
				SlicedResultSet rs = new SlicedResultSet(queries, source, null, params, mode, null);
				rs.absolute(-1);
				return rs;
			}
		}
		return source.execute(request, params, mode);
	}

	/**
	 * The rows are read forward only.
	 */
	@Override
	public boolean previous() throws Exception
	{
		return false;
	}

	@Override
	public Object getValue(int column, int sqlType) throws Exception
	{
		Object value = getValue(column);
		if (value == null || sqlType == cachedColumns[column].getType())
			return value;
		return ValueFormatter.DEFAULT.convert(String.valueOf(value), sqlType, cachedColumns[column].getScale());
	}

	/**
	 * The position of the current row in the rows of its slice.
	 */
	@Override
	public int getRow() throws Exception
	{
		return currentSlice == null ? -1 : currentSlice.position;
	}

	@Override
	public int getUpdateCount() throws Exception
	{
		return -1;
	}
}
