package DordeNor;

import java.util.Locale;

/**
 * Wraps a constant value, optionally under a name, so that it
 * can be used as a parameter.
 */
public final class ExpressionWrapper extends Expression {
	private SqlConstants expression;
	private final String name;
	
	/**
	 * One shared instance, returned by every call to getEmpty.
	 */
	private static final ExpressionWrapper EMPTY =
		new ExpressionWrapper(SqlConstants.nullValue());
	
	public ExpressionWrapper(DataType type, String value) {
		this(null, new SqlConstants(type, value));
	}
	
	public ExpressionWrapper(DataType type, String value, Locale loc) {
		this(null, new SqlConstants(type, value, loc));
	}
	
	public ExpressionWrapper(String name) {
		this(name, null);
	}
	
	public ExpressionWrapper(SqlConstants value) {
		this(null, value);
	}
	
	public ExpressionWrapper(String name, SqlConstants value) {
		this.expression = value;
		this.name = name;
	}
	
	@Override
	public SqlConstants getExpression() {
		if (expression == null)
			return SqlConstants.nullValue();
		else
			return expression;
	}
	
	@Override
	public boolean hasExpression() {
		return (expression != null);
	}
	
	public boolean hasName() {
		return (name != null && !name.equals(""));
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns null when no value is set; getExpression returns the null constant instead.
	 */
	public Object getValue() {
		if (expression != null)
			return expression.getValue();
		
		return null;
	}
	
	public String getStringValue() {
		if (expression != null)
			return expression.getString((String)null);
		
		return null;
	}
	
	/**
	 * With no value set, this returns -99 rather than throwing.
	 */
	public int getIntValue() {
		if (expression != null)
			return expression.getInt();
		
		return -99;
	}
	
	public String buildQueryString(QueryInfo query) {
		String basestr = ConfigUtil.orDefault(query.getText(), "?");
		String name = "";
		
		// Drops the first character of the name. Example: "@id" becomes "id", which is passed as
		// argument {0} to the query text, "?" when that text is null.
		if (this.name != null && this.name.length() > 0)
			name = this.name.substring(1);
		
		return ConfigUtil.format(basestr, new String[] { name });
	}
	
	public void setExpression(SqlConstants value) {
		expression = value;
	}
	
	/**
	 * Keeps the name and clones the value, so changing the copy's value leaves this one unchanged.
	 */
	@Override
	public Object clone() {
		ExpressionWrapper value = new ExpressionWrapper(name, null);
		value.copyFrom(this);
		return value;
	}
	
	@Override
	protected void copyFrom(Expression src) {
		// src must be an ExpressionWrapper, or the cast throws ClassCastException. Only the value
		// is copied; the name stays as set in the constructor.
		ExpressionWrapper eSrc = (ExpressionWrapper)src;
		this.expression = (eSrc.expression == null)
			? null : (SqlConstants)eSrc.expression.clone();
	}
	
	public static ExpressionWrapper getEmpty() {
		return EMPTY;
	}

	/**
	 * A value is constant; a named parameter is once it has a value.
	 */
	@Override
	public boolean isConstant() {
		return expression != null;
	}

	@Override
	public SqlConstants evaluate() throws ConfigException {
		SqlConstants value = getExpression();
		return value;
	}

	@Override
	public String toString() {
		return hasName() ? name : ApiSession.toLiteral(getExpression());
	}

	/**
	 * Literal and parameter depend only on the name, while isConstant depends only on the value. A
	 * named parameter with a value is both a parameter and constant.
	 */
	@Override
	public boolean isLiteral() {
		return !hasName();
	}

	@Override
	public boolean isParameter() {
		return hasName();
	}

	public SqlConstants getConstant() {
		return getExpression();
	}

	public SqlConstants getOperand() {
		return getExpression();
	}

	/**
	 * The value as text, or null.
	 */
	public String getReference() {
		return getStringValue();
	}

	/**
	 * The node as SQL: the parameter's name, or the constant as a literal.
	 */
	public String getText() {
		return toString();
	}

	/**
	 * The node as SQL with its value passed to the sink: the sink's placeholder for a constant or
	 * a parameter that has its value, else the parameter's name.
	 */
	public String bind(ParameterSink sink) {
		// A named parameter without a value adds nothing to the sink and returns its name.
		if (hasExpression())
			return sink.add(getExpression());
		return name;
	}

	public String toSql(CryptoProviderFactory writer) throws Exception {
		return writer.buildLiteral(this);
	}
}
