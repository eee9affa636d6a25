package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The statement an operation runs on its table, with the table's columns: it gives the values the
 * statement sets or selects for the key columns.
 */
public class NativeQuery {

	private TableSource target;
	private TableMeta schema = new TableMeta();
	private String tableName;
	private StatementType statementType;

	public void setTarget(TableSource target) {
		this.target = target;
	}

	public void setSchema(TableMeta schema) {
		this.schema = schema;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setStatementType(StatementType statementType) {
		this.statementType = statementType;
	}

	/**
	 * The values of the key columns ({@link RowValue}) by lower-case column name: those an INSERT gives
	 * in its first row, else those the WHERE clause compares the column with (one value each).
	 */
	public Hashtable getKeyValues() {
		Hashtable keys = new Hashtable();
		for (ColumnDescriptor column : schema.getColumns()) {
			if (!column.isKey()) {
				continue;
			}
			String value = null;
			if (statementType == StatementType.INSERT && target instanceof BaseStatement) {
				value = insertedValue((BaseStatement) target, column.getLabel());
			} else if (target != null && target.getCondition() != null) {
				List values = new ArrayList();
				ItemCollector.collectValues(target.getCondition(), values, column.getLabel());
				value = values.size() == 1 ? (String) values.get(0) : null;
			}
			if (value != null) {
				keys.put(column.getLabel().toLowerCase(), new RowValue(column.getLabel(), value, column));
			}
		}
		return keys;
	}

	private static String insertedValue(BaseStatement insert, String columnName) {
		CloneableList<Column> columns = insert.getColumns();
		if (columns == null || insert.getValueRows() == null || insert.getValueRows().isEmpty()) {
			return null;
		}
		Expression[] row = insert.getValueRows().get(0);
		for (int i = 0; i < columns.size() && i < row.length; i++) {
			if (columns.get(i).getName().equalsIgnoreCase(columnName)) {
				return ItemCollector.literalText(row[i]);
			}
		}
		return null;
	}
}
