package DordeNor;

/**
 * EXEC[UTE] procedure [@name =] value, ...: a stored procedure call. Its columns are the
 * arguments, named when given as @name = value.
 */
public class ExecStatement extends TableSource {
	private CloneableList<Column> arguments = new CloneableList<Column>();

	public ExecStatement(ApiContext context) {
		super(context);
	}

	/**
	 * Parses the call; the current token is EXEC, EXECUTE or CALL.
	 */
	public ExecStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.advance();
		table = Strings.parseTableName(session, context);
		boolean parens = session.accept("(");
		if (!session.atEnd() && !session.current().equals(")") && !session.current().equals(";")) {
			do {
				String name = null;
				Token t = session.current();
				if (t.isKeyword() && t.text.startsWith("@") && !t.text.startsWith("@@") && session.peek().equals("=")) {
					name = t.text.substring(1);
					session.advance();
					session.advance();
				}
				arguments.add(new NamedColumn(name, Strings.parseExpression(session, context)));
			} while (session.accept(","));
		}
		if (parens) {
			session.expect(")");
		}
	}

	/**
	 * The arguments as parameters: named @name when given so, with their value when it is a constant.
	 */
	public CloneableList<ExpressionWrapper> getArguments() throws Exception {
		CloneableList<ExpressionWrapper> list = new CloneableList<ExpressionWrapper>();
		for (Column c : arguments) {
			Expression v = c.getInnerExpression();
			SqlConstants value = v != null && v.isConstant() ? v.evaluate() : null;
			list.add(new ExpressionWrapper(c.getName() == null ? null : "@" + c.getName(), value));
		}
		return list;
	}

	public String getProcedureName() {
		return table == null ? null : table.getFullName();
	}

	@Override
	public CloneableList<Column> getColumns() {
		return arguments;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setColumns(CloneableList columns) {
		this.arguments = columns == null ? new CloneableList<Column>() : (CloneableList<Column>) columns;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		visitor.visitTableName(table);
	}

	@Override
	public Object clone() {
		ExecStatement s = new ExecStatement((ApiContext) null);
		s.copyFrom(this);
		return s;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		this.arguments = (CloneableList<Column>) ((ExecStatement) source).arguments.clone();
	}
}
