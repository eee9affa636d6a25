package DordeNor;

import java.util.ArrayList;

/**
 * The result of a statement that changed no rows, such as a CREATE TABLE IF NOT EXISTS of a table that exists.
 */
public class NoOpResult extends ExecutionResult {

	public NoOpResult() {
		super(new ArrayList<ConfigSource>());
	}
}
