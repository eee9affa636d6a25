package DordeNor;

import java.util.List;

/**
 * The result of running a script: the rows it produced, without columns of its own; a script that produced no
 * rows has no count of changed rows either.
 */
public class ExecutionResult extends EmptyResult {

	public ExecutionResult() {
		super(-1);
	}

	public ExecutionResult(List<ConfigSource> rows) {
		super(rows, rows == null ? -1 : rows.size());
	}
}
