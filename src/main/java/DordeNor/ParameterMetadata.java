package DordeNor;

/**
 * The parameters a stored procedure takes, in order.
 */
public class ParameterMetadata {

	private final ProcedureParamInfo[] parameters;

	public ParameterMetadata(ProcedureParamInfo[] parameters) {
		this.parameters = parameters == null ? new ProcedureParamInfo[0] : parameters;
	}

	public int getCount() {
		return parameters.length;
	}

	public ProcedureParamInfo getParameter(int index) {
		return parameters[index];
	}

	public String getName(int index) {
		return parameters[index].getName();
	}

	/**
	 * The position of a parameter by name (with or without @, without case); -1 if none.
	 */
	public int indexOf(String name) {
		String n = name != null && name.startsWith("@") ? name.substring(1) : name;
		for (int i = 0; i < parameters.length; i++) {
			String p = parameters[i].getName();
			if (p != null && (p.startsWith("@") ? p.substring(1) : p).equalsIgnoreCase(n)) {
				return i;
			}
		}
		return -1;
	}
}
