package DordeNor;

/**
 * CREATE DATABASE [IF NOT EXISTS] name [option = 'value' [,] ...].
 */
public class CreateDatabaseStatement extends TableSource {
	private boolean ifNotExists;
	private String name;
	private CloneableList<OptionEntry> options = new CloneableList<OptionEntry>();

	/**
	 * Parses the statement; the current token is DATABASE (CREATE was read).
	 */
	public CreateDatabaseStatement(ApiSession session) throws Exception {
		super(null);
		if (!session.accept("DATABASE")) {
			session.expect("SCHEMA");
		}
		if (session.accept("IF")) {
			session.expect("NOT");
			session.expect("EXISTS");
			ifNotExists = true;
		}
		name = Strings.parseColumnName(session);
		options = parseOptions(session);
	}

	private CreateDatabaseStatement() {
		super(null);
	}

	/**
	 * Parses options name [=] value, separated by commas or spaces, up to the end of the statement.
	 */
	static CloneableList<OptionEntry> parseOptions(ApiSession session) throws Exception {
		CloneableList<OptionEntry> list = new CloneableList<OptionEntry>();
		while (!session.atEnd() && !session.current().equals(";")) {
			if (session.accept(",")) {
				continue;
			}
			StringBuilder key = new StringBuilder(session.nextPair().text);
			while (session.current().isKeyword() && !session.peek().isEnd() && !session.current().equals("=")
				&& session.peek().type != TokenType.Str) {
				key.append(' ').append(session.next().text);
			}
			if (session.current().isKeyword() && session.peek().type == TokenType.Str) {
				key.append(' ').append(session.next().text);
			}
			session.accept("=");
			list.add(new OptionEntry(key.toString(), session.nextPair().text));
		}
		return list;
	}

	public boolean isIfNotExists() {
		return ifNotExists;
	}

	@Override
	public String getName() {
		return name;
	}

	public int getOptionCount() {
		return options.size();
	}

	public OptionEntry getOption(int i) {
		return options.get(i);
	}

	/**
	 * The value of an option, by name ignoring case, or null.
	 */
	public String getOptionValue(String optionName) {
		for (OptionEntry o : options) {
			if (o.name.equalsIgnoreCase(optionName)) {
				return o.value == null ? null : o.value.toString();
			}
		}
		return null;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}

	@Override
	public Object clone() {
		CreateDatabaseStatement s = new CreateDatabaseStatement();
		s.copyFrom(this);
		return s;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		CreateDatabaseStatement o = (CreateDatabaseStatement) source;
		this.ifNotExists = o.ifNotExists;
		this.name = o.name;
		this.options = (CloneableList<OptionEntry>) o.options.clone();
	}
}
