package DordeNor;

/**
 * A function call, name(arguments) [AS alias]. CASE and CAST are function calls too:
 * CASE has the arguments [base or null, when1, then1, ..., else], CAST has [value, type name];
 * COUNT(DISTINCT x) has the argument DISTINCT(x).
 */
public class FunctionCall2 extends Column {
	private CloneableList<Expression> arguments;
	private String functionType;

	public FunctionCall2(String name, CloneableList arguments) {
		this(name, null, arguments, null);
	}

	public FunctionCall2(String name, String alias, CloneableList arguments) {
		this(name, alias, arguments, null);
	}

	/**
	 * @param functionType the kind of function the name was given with (such as UDF), or null
	 */
	@SuppressWarnings("unchecked")
	public FunctionCall2(String name, String alias, CloneableList arguments, String functionType) {
		super(null, name, alias);
		this.arguments = arguments == null ? new CloneableList<Expression>() : (CloneableList<Expression>) arguments;
		this.functionType = functionType;
	}

	public CloneableList<Expression> getArguments() {
		return arguments;
	}

	public void setArguments(CloneableList<Expression> arguments) {
		this.arguments = arguments;
	}

	public String getFunctionType() {
		return functionType;
	}

	public void setFunctionType(String functionType) {
		this.functionType = functionType;
	}

	/**
	 * The name the column has in the result: its alias, or else the function as written.
	 */
	@Override
	public String getAlias() {
		if (hasAlias()) {
			return alias;
		}
		try {
			return CryptoProviderFactory.createDefault().buildCondition(this);
		} catch (Exception ex) {
			return name;
		}
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.visitColumn(this);
	}

	@Override
	public Object clone() {
		FunctionCall2 f = new FunctionCall2(name, null);
		f.copyFrom(this);
		return f;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(Expression src) {
		super.copyFrom(src);
		FunctionCall2 f = (FunctionCall2) src;
		this.arguments = (CloneableList<Expression>) f.arguments.clone();
		this.functionType = f.functionType;
	}
}
