/*
 * Rewrites filters that compare a DATE column with a literal so that the bound covers the whole
 * day. column <= D becomes column < D plus one day, and column > D becomes column >= D plus one
 * day. String literals are parsed as the start of a time mark, while DATE and TIMESTAMP literals
 * are shifted directly. Every condition, changed or not, then goes on to the base rewriter.
 */
package DordeNor;

import java.sql.Types;
import java.util.Hashtable;

final class DateLiteralRewriter extends QueryRewriter
{
	private EbayConnectionBase connection;
	/**
	 * Table metadata keyed by lower-case table name; it is loaded from the connection on first use
	 * and reused for later conditions.
	 */
	private Hashtable<String, TableMeta> tableInfo;
	
	public DateLiteralRewriter(EbayConnectionBase connection) throws Exception
	{
		this.connection = connection;
		this.tableInfo = null;
	}
	
	@Override
	protected AbstractRowSource rewriteCondition(AbstractRowSource cond) throws Exception
	{
		if (cond instanceof ColumnFilter)
		{
			ColumnFilter f = (ColumnFilter) cond;
			Expression left = f.getLeft();
			Expression right = f.getRight();
			if ((left instanceof NamedColumn) && (right instanceof ExpressionWrapper))
			{
				Column col = (Column) left;
				if (this.tableInfo == null) tableInfo = connection.getTableMetas(this.currentQuery);
				SqlSource source = this.currentQuery.findTable(col.getTableRef() == null ? null : col.getTableRef().getName());
				TableMeta meta = source == null ? null : tableInfo.get(source.getTableName().toLowerCase());
				// Only a column that its table's metadata lists, with SQL type DATE, is changed;
				// an unknown table or column leaves the condition as it is.
				if ((meta != null) && (meta.indexOf(col.getColumnName(), col.getQualifier()) != -1) && (meta.getColumn(col.getColumnName()).getType() == Types.DATE))
				{
					ExpressionWrapper value = (ExpressionWrapper) right;
					Operator op = f.getOperator();
					if ((op == Operator.SMALLER_EQUAL) || (op == Operator.BIGGER))
					{
						// Move the bound to the next day so that the comparison covers the whole date.
						ExpressionWrapper expr = null;
						int type = value.getIntValue();
						// The literal's SQL type picks the branch; any other type leaves expr
						// null, so the condition stays unchanged.
						if (type == Types.VARCHAR)
						{
							TimeMark time = TimeMark.parseBegin(value.getStringValue(), false);
							time.addDays(1);
							TimeMark t = new TimeMark(time.getDatePart(), time.getTimePart(), time.getZonePart());
							expr = new ExpressionWrapper(DataType.STRING, t.toString());
						}
						else if ((type == Types.DATE) || (type == Types.TIMESTAMP))
						{
							TimeMark time = (TimeMark) value.getValue();
							time.addDays(1);
							TimeMark t = new TimeMark(time.getDatePart(), time.getTimePart(), time.getZonePart());
							expr = new ExpressionWrapper(value.getName(), new SqlConstants(value.getIntValue(), t, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
						}
						if (expr != null)
						{
							if (op == Operator.BIGGER)
							{
								cond = new ColumnFilter(left, Operator.BIGGER_EQUAL, expr);
							}
							else if (op == Operator.SMALLER_EQUAL)
							{
								cond = new ColumnFilter(left, Operator.SMALLER, expr);
							}
						}
					}
				}
			}
		}
		return super.rewriteCondition(cond);
	}
}
