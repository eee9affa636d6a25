package DordeNor;

/**
 * A statement that is a variable reference, @@[scope.]name or @name: the value of the variable.
 */
public class SelectVariableStatement extends TableSource {
	private String scope;
	private String variableName;

	/**
	 * Parses the statement; the current token starts with @.
	 */
	public SelectVariableStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		String text = session.next().text;
		if (text.startsWith("@@")) {
			scope = "GLOBAL";
			variableName = text.substring(2);
			if ((variableName.equalsIgnoreCase("GLOBAL") || variableName.equalsIgnoreCase("SESSION"))
				&& session.accept(".")) {
				scope = variableName.toUpperCase();
				variableName = session.nextPair().text;
			}
		} else {
			scope = SetStatement.USER_SCOPE;
			variableName = text.substring(1);
		}
	}

	private SelectVariableStatement(ApiContext context) {
		super(context);
	}

	/**
	 * GLOBAL, SESSION, or @ for a user variable.
	 */
	public String getScope() {
		return scope;
	}

	@Override
	public String getName() {
		return variableName;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}

	@Override
	public Object clone() {
		SelectVariableStatement s = new SelectVariableStatement(context);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		SelectVariableStatement o = (SelectVariableStatement) source;
		this.scope = o.scope;
		this.variableName = o.variableName;
	}
}
