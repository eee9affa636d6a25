package DordeNor;

import java.util.List;

/**
 * The last batch of changes a connection ran: its table, its statement and the rows it reports
 * (one a row changed, with the key the data source gave it).
 */
public class LastBatch {

	private final SqlSource target;
	private final Statement2 statement;
	private final String batchName;
	private final List rows;

	public LastBatch(SqlSource target, Statement2 statement, String batchName, List rows) {
		this.target = target;
		this.statement = statement;
		this.batchName = batchName;
		this.rows = rows;
	}

	public SqlSource getTarget() {
		return target;
	}

	public String getTableName() {
		return target == null ? null : target.getName();
	}

	public Statement2 getStatement() {
		return statement;
	}

	public String getBatchName() {
		return batchName;
	}

	public List getRows() {
		return rows;
	}
}
