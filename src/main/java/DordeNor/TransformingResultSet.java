/*
 * Produces rows by pairing each row of an underlying record source with every combination of
 * values from a list of iterator nodes, computing each output column from a ComputedColumn. next
 * works like an odometer over two stacks: pending holds nodes still to advance, visited holds
 * those already positioned. When the combinations for the current source row run out, restart
 * moves the source to its next row and resets every node. Only forward reading is supported.
 */
package DordeNor;

import java.util.Stack;

class TransformingResultSet extends BaseResultSet
{
	private RecordSource original;
	private ComputedColumn[] expressions;
	private IteratorNode[] nodes;
	private boolean pending;
	private Stack<IteratorNode> pendingNodes;
	private Stack<IteratorNode> visitedNodes;

	private int rowNumber;

	private boolean convertDateToGmt;

	public TransformingResultSet(RecordSource original, ExecutionContext context, ComputedColumn[] expressions, IteratorNode[] nodes) throws Exception
	{
		super(null, context, null);
		this.original = original;
		this.expressions = expressions;
		this.nodes = nodes;
		pending = true;
		pendingNodes = new Stack<IteratorNode>();
		visitedNodes = new Stack<IteratorNode>();
		rowNumber = -1;
		columns = buildColumnDefs();
		convertDateToGmt = connection.getOption("convertdatetimetogmt", false);
	}

	@Override
	public boolean previous() throws Exception
	{
		return false;
	}

	@Override
	public boolean next() throws Exception
	{
		if (pending && !restart())
			return false;

		boolean b = advance();

		pending = !b;

		// Once the current source row has no combinations left, restart moves the source on and
		// the first combination of the new row is taken in this same call; b then reports whether
		// the source had another row.
		if (pending)
		{
			b = restart();

			if (b)
				advance();
		}

		if (b)
			rowNumber++;
		return b;
	}

	@Override
	public boolean absolute(int row) throws Exception
	{
		return false;
	}

	@Override
	public void close() throws Exception
	{
		original.close();
	}

	@Override
	public int getRowIndex()
	{
		return rowNumber;
	}

	@Override
	public int getRow() throws Exception
	{
		return original.getRow();
	}

	@Override
	public void setListener(RecordListener handler)
	{
		original.setListener(handler);
	}

	@Override
	public BaseResultSet copy() throws Exception
	{
		return new TransformingResultSet(original, connection, expressions, nodes);
	}

	@Override
	protected Object getValue(int ix, int sqlType, int size) throws Exception
	{
		if (ix < 0 || ix >= expressions.length)
			return null;

		ComputedColumn expr = expressions[ix];
		if (expr.isTyped())
		{
			return expr.getValue(original, sqlType);
		}
		else
		{
			String sVal = expr.evaluate(original);
			// A raw-value request (-99) is replaced by the column's described type so the text can
			// still be parsed.
			if (sqlType == -99)	// raw value, we must take it from the meta data
				sqlType = columns[ix].getType();
			try
			{
				return converter.parseValue(sVal, sqlType, size, convertDateToGmt);
			}
			catch (Exception e)
			{
				// Parse failures for types selected by isIgnoredType are logged and yield null;
				// all others are rethrown.
				if (this.isIgnoredType(sqlType))
				{
					if (connection != null)
					{
						LogSink2 l = connection.getLogger();
						if (l != null)
							l.log(0, "", ApplicationException.messageOf(e));
					}
					return null;
				}
				else
				{
					throw e;
				}
			}
		}
	}

	private ColumnDescriptor[] buildColumnDefs() throws Exception
	{
		ColumnDescriptor[] columns = new ColumnDescriptor[expressions.length];
		for (int i = 0; i < columns.length; i++)
			columns[i] = expressions[i].describe();
		return columns;
	}

	private boolean moveVisitedToPending() throws Exception
	{
		while (!visitedNodes.empty())
		{
			IteratorNode n = visitedNodes.pop();
			// Odometer carry: the most recently visited node advances first; an exhausted one is
			// reset and returned to pending, and the next visited node down is tried.
			if (n.advance())
			{
				visitedNodes.push(n);
				return true;
			}
			else
			{
				n.reset(false);
				pendingNodes.push(n);
			}
		}
		return false;
	}

	private boolean advance() throws Exception
	{
		if (pendingNodes.empty() && !moveVisitedToPending())
			return false;

		while (pendingNodes.size() > 0)
		{
			IteratorNode n = pendingNodes.pop();
			if (n.advance())
			{
				visitedNodes.push(n);
			}
			else
			{
				n.reset(false);
				pendingNodes.push(n);
				return moveVisitedToPending();
			}
		}

		return true;
	}

	private boolean restart() throws Exception
	{
		pending = false;
		boolean b = original.next();

		pendingNodes.clear();
		visitedNodes.clear();
		// Nodes are pushed in reverse so nodes[0] ends up on top of pending and is advanced first.
		for (int i = nodes.length - 1; i >= 0; i--)
		{
			nodes[i].reset(true);
			pendingNodes.push(nodes[i]);
		}
		return b;
	}
}
