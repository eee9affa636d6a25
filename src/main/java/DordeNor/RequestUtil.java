package DordeNor;

import java.util.Hashtable;

/**
 * Tests of a request on how its statement reaches the scripts.
 */
public class RequestUtil {

	/**
	 * Whether statements go to the data source as they are (QueryPassthrough), without parameters built from them.
	 */
	public static boolean isPassthrough(ConnectionSettings config, ServiceRequest request) {
		return config.getBoolean("QueryPassthrough", false);
	}

	/**
	 * Whether the request carries values of its own for the script, beside the description of the script.
	 */
	public static boolean overridesSettings(ServiceRequest request, ConnectionSettings config) {
		Hashtable<String, Object> attributes = request.getAttributes();
		if (attributes == null) {
			return false;
		}
		for (String key : attributes.keySet()) {
			if (!ScriptMetadataProvider.SCRIPT_INFO_KEY.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The statement as the result of a data source answers it: a computed column of its select list (a function
	 * call or operation) whose name the result has is read from the result as a plain column instead of being
	 * computed again. The statement itself when no column changes.
	 */
	public static Statement2 withResult(Statement2 statement, RecordSource result) throws Exception {
		ColumnDescriptor[] columns = result == null ? null : result.getColumns();
		if (columns == null || statement.getQuery() == null) {
			return statement;
		}
		Statement2 fixed = null;
		CloneableList<Column> list = statement.getQuery().getColumns();
		for (int i = 0; i < list.size(); i++) {
			Column c = list.get(i);
			if (!(c instanceof FunctionCall2 || c instanceof ColumnExpression)) {
				continue;
			}
			for (ColumnDescriptor d : columns) {
				if (ConfigUtil.equalsIgnoreCase(d.getName(), c.getAlias())) {
					if (fixed == null) {
						fixed = (Statement2) statement.clone();
					}
					fixed.getQuery().getColumns().set(i, new NamedColumn(c.getAlias()));
					break;
				}
			}
		}
		return fixed == null ? statement : fixed;
	}
}
