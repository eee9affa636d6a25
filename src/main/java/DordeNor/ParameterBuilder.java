package DordeNor;

import java.util.Hashtable;

/**
 * The inputs of the script a stored procedure call runs: its parameters (named after the procedure's
 * parameters) and its named arguments (<code>EXEC Proc @Name = 'value'</code>). A query passes none: its
 * operation reads the statement itself.
 */
public class ParameterBuilder {

	protected final ConnectionSettings config;

	public ParameterBuilder(ConnectionSettings config) {
		this.config = config;
	}

	public Hashtable build(ServiceRequest request, ParameterList params) throws Exception {
		Hashtable inputs = new Hashtable();
		ExecStatement call = request.getStatement() == null ? null : request.getStatement().getProcedureCall();
		if (call == null) {
			return inputs;
		}
		for (int i = 0; params != null && i < params.size(); i++) {
			Parameter p = params.get(i);
			if (p.getName() != null && p.getValue() != null) {
				inputs.put(p.getName().startsWith("@") ? p.getName().substring(1) : p.getName(), p.getValue().toString());
			}
		}
		for (ExpressionWrapper arg : call.getArguments()) {
			if (arg.hasName() && arg.hasExpression() && !arg.getExpression().isNull()) {
				inputs.put(arg.getName().substring(1), arg.getExpression().getString(null));
			}
		}
		return inputs;
	}
}
