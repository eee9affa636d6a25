package DordeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The select list: the values of the columns and expressions of each row, * and table.* expanded. A column of a
 * table keeps the description of the table's column; an expression is described by the type of its values.
 */
public class ProjectionExtension implements ExecutionExtension {

	@Override
	public String getCapability() {
		return "select";
	}

	@Override
	public boolean apply(ExecutionPlan plan) throws Exception {
		Criteria q = plan.getCriteria();
		if (q == null) {
			return false;
		}
		ExecutionPlan.Relation in = plan.getRelation();
		List<Expression> items = new ArrayList<Expression>();
		List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
		List<Integer> sourceIndex = new ArrayList<Integer>();
		for (Column c : q.getColumns()) {
			if (c instanceof WildcardColumn) {
				String table = ((WildcardColumn) c).getTableName();
				if (c.getTable() != null && !ConfigUtil.isNullOrEmpty(c.getTable().getAlias())) {
					table = c.getTable().getAlias();
				}
				boolean any = false;
				for (int i = 0; i < in.columns.length; i++) {
					ColumnDescriptor col = in.columns[i];
					if (table == null || table.equalsIgnoreCase(col.getTableAlias()) || table.equalsIgnoreCase(col.getTableName())) {
						items.add(null);
						columns.add(col);
						sourceIndex.add(i);
						any = true;
					}
				}
				if (!any && table != null) {
					throw new ConfigException("ExecutionPlan", Messages.format("The table [{0}] is not in the query.", table));
				}
				continue;
			}
			items.add(c);
			sourceIndex.add(-1);
			columns.add(null);
		}
		ExecutionPlan.Relation placeholder = new ExecutionPlan.Relation(new ColumnDescriptor[0]);
		List<ExecutionPlan.Row> rows = new ArrayList<ExecutionPlan.Row>();
		for (ExecutionPlan.Row row : in.rows) {
			Object[] values = new Object[items.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = sourceIndex.get(i) >= 0 ? row.values[sourceIndex.get(i)] : plan.evaluate(items.get(i), row);
			}
			rows.add(new ExecutionPlan.Row(placeholder, values, null, row));
		}
		ColumnDescriptor[] described = new ColumnDescriptor[items.size()];
		for (int i = 0; i < described.length; i++) {
			described[i] = columns.get(i) != null ? ColumnDescriptor.of(i, columns.get(i).getTableName(),
					columns.get(i).getTableAlias(), columns.get(i).getColumnName(), columns.get(i).getLabel(), columns.get(i))
					: describe(plan, (Column) items.get(i), i, in, rows);
		}
		ExecutionPlan.Relation out = new ExecutionPlan.Relation(described);
		for (ExecutionPlan.Row row : rows) {
			out.add(row.values, null, row.source);
		}
		plan.setRelation(out);
		return true;
	}

	/**
	 * The description of an item of the select list: a column of a table keeps the table's description, named
	 * by the item's label; an expression is typed by its values.
	 */
	private static ColumnDescriptor describe(ExecutionPlan plan, Column c, int ordinal, ExecutionPlan.Relation in,
			List<ExecutionPlan.Row> rows) throws Exception {
		String label = c.getAlias();
		if (ConfigUtil.isNullOrEmpty(label)) {
			label = "Expr" + (ordinal + 1);
		}
		boolean plain = c instanceof NamedColumn && c.getInnerExpression() == null;
		if (plain) {
			String qualifier = c.getTable() == null ? null
					: (ConfigUtil.isNullOrEmpty(c.getTable().getAlias()) ? c.getTable().getName() : c.getTable().getAlias());
			int i = in.indexOf(qualifier, c.getName());
			if (i >= 0) {
				ColumnDescriptor src = in.columns[i];
				return ColumnDescriptor.of(ordinal, src.getTableName(), src.getTableAlias(), src.getColumnName(), label, src);
			}
		}
		int type = Types.NULL;
		int size = 0;
		for (ExecutionPlan.Row row : rows) {
			Object v = row.values[ordinal];
			if (v != null) {
				int t = Parameter.typeOf(v);
				type = type == Types.NULL || type == t ? t : widen(type, t);
				if (v instanceof String) {
					size = Math.max(size, ((String) v).length());
				}
			}
		}
		if (type == Types.NULL) {
			type = AggregateExtension.isAggregate(c) && c.getName().toUpperCase().startsWith("COUNT") ? Types.BIGINT : Types.VARCHAR;
		}
		if (type == Types.VARCHAR) {
			size = Math.max(size, 2000);
		}
		return new ColumnDescriptor(ordinal, null, null, null, null, label, label, type, size,
				SqlTypes.isNumeric(type) ? 38 : size, type == Types.DECIMAL ? 10 : 0, false, false, false, true, true, false,
				false, null, null, null);
	}

	/**
	 * The type two kinds of values of a column share.
	 */
	private static int widen(int a, int b) {
		if (SqlTypes.isNumeric(a) && SqlTypes.isNumeric(b)) {
			return a == Types.DOUBLE || b == Types.DOUBLE ? Types.DOUBLE : Types.DECIMAL;
		}
		return Types.VARCHAR;
	}
}
