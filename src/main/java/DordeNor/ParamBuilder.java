package DordeNor;

import java.util.Hashtable;

/**
 * The inputs of the system script that runs a statement for a connection (see {@link ParameterBuilder}).
 */
public class ParamBuilder extends ParameterBuilder {

	public ParamBuilder(ConnectionSettings config) {
		super(config);
	}

	public Hashtable build(ServiceRequest request, ExecutionContext context) throws Exception {
		return build(request, (ParameterList) null);
	}
}
