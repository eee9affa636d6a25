package DordeNor;

/**
 * ALTER TABLE table action [, action ...].
 */
public class AlterTableStatement extends TableSource {
	private CloneableList<ConstraintAction> actions = new CloneableList<ConstraintAction>();
	private boolean ifExists;

	public AlterTableStatement(ApiContext context) {
		super(context);
	}

	/**
	 * @param ifExists ALTER TABLE IF EXISTS
	 */
	public AlterTableStatement(boolean ifExists, ConstraintAction action) {
		super(null);
		this.ifExists = ifExists;
		actions.add(action);
	}

	/**
	 * Parses the statement; the current token is ALTER.
	 */
	public AlterTableStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.expect("ALTER");
		session.expect("TABLE");
		if (session.accept("IF")) {
			session.expect("EXISTS");
			ifExists = true;
		}
		String[] parts = Strings.parseQualifiedName(session, context);
		table = new SqlSource(parts[0], parts[1], parts[2]);
		do {
			actions.add(parseAction(session, context));
		} while (session.accept(","));
	}

	private ConstraintAction parseAction(ApiSession session, ApiContext context) throws Exception {
		if (session.accept("ADD")) {
			boolean keyword = session.accept("COLUMN");
			boolean ifNotExists = false;
			if (session.accept("IF")) {
				session.expect("NOT");
				session.expect("EXISTS");
				ifNotExists = true;
			}
			return new AddColumnAction(parseDefinitions(session, context), ifNotExists, keyword);
		}
		if (session.accept("DROP")) {
			boolean keyword = session.accept("COLUMN");
			boolean exists = false;
			if (session.accept("IF")) {
				session.expect("EXISTS");
				exists = true;
			}
			CloneableList<ColumnDef> cols = new CloneableList<ColumnDef>();
			ColumnDef def = new ColumnDef();
			def.name = Strings.parseColumnName(session);
			cols.add(def);
			boolean restrict = session.accept("RESTRICT");
			return new ConstraintAction(ActionType.DROP_COLUMN, cols, exists, keyword, restrict);
		}
		if (session.accept("ALTER") || session.accept("MODIFY")) {
			session.accept("COLUMN");
			return new ModifyColumnAction(parseDefinitions(session, context));
		}
		session.expect("RENAME");
		if (session.accept("COLUMN")) {
			NamedColumn from = new NamedColumn(Strings.parseColumnName(session));
			session.expect("TO");
			return new RenameColumnAction(from, new NamedColumn(Strings.parseColumnName(session)));
		}
		session.expect("TO");
		String[] parts = Strings.parseQualifiedName(session, context);
		return new RenameTableStatement(new SqlSource(parts[0], parts[1], parts[2]));
	}

	private static CloneableList<ColumnDef> parseDefinitions(ApiSession session, ApiContext context) throws Exception {
		CloneableList<ColumnDef> defs = new CloneableList<ColumnDef>();
		defs.add((context == null ? ApiContext.getDefault() : context).parseColumnDef(session));
		return defs;
	}

	public boolean isIfExists() {
		return ifExists;
	}

	public String getTableName() {
		return table == null ? null : table.getName();
	}

	/**
	 * The first change the statement makes.
	 */
	public ConstraintAction getConstraint() {
		return actions.isEmpty() ? null : actions.get(0);
	}

	public CloneableList<ConstraintAction> getActions() {
		return actions;
	}

	public void addModification(ConstraintAction action) {
		actions.add(action);
	}

	public void addRename(RenameColumnAction action) {
		actions.add(action);
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
		visitor.visitTableName(table);
	}

	@Override
	public Object clone() {
		AlterTableStatement s = new AlterTableStatement((ApiContext) null);
		s.copyFrom(this);
		return s;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		AlterTableStatement o = (AlterTableStatement) source;
		this.actions = (CloneableList<ConstraintAction>) o.actions.clone();
		this.ifExists = o.ifExists;
	}

	/**
	 * Whether the table altered is a temporary table (its name starts with #).
	 */
	public boolean isTemporary() {
		return getTableName() != null && getTableName().startsWith("#");
	}
}
