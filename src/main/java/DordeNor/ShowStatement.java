package DordeNor;

/**
 * A MySQL SHOW statement: SHOW [FULL] TABLES | COLUMNS FROM table | DATABASES | VARIABLES ...
 * [FROM database] [LIKE 'pattern' | WHERE condition].
 */
public class ShowStatement extends TableSource {
	/** The kinds of SHOW, by their words; the position in the list is the show type. */
	private static final String[] TYPES = {
		"BINARY LOGS", "BINLOG EVENTS", "CHARACTER SET", "COLLATION", "COLUMNS", "CREATE DATABASE",
		"CREATE EVENT", "CREATE FUNCTION", "CREATE PROCEDURE", "CREATE TABLE", "CREATE TRIGGER", "CREATE VIEW",
		"DATABASES", "ENGINE", "ENGINES", "ERRORS", "EVENTS", "FUNCTION CODE", "FUNCTION STATUS", "GRANTS",
		"INDEX", "MASTER STATUS", "OPEN TABLES", "PLUGINS", "PRIVILEGES", "PROCEDURE CODE",
		"PROCEDURE STATUS", "PROCESSLIST", "PROFILE", "PROFILES", "SLAVE STATUS", "STATUS", "TABLE STATUS",
		"TABLES", "TRIGGERS", "VARIABLES", "WARNINGS", "CREATE USER", "SLAVE HOSTS", "RELAYLOG EVENTS" };

	public static final int COLUMNS = 4;
	public static final int INDEX = 20;
	public static final int OPEN_TABLES = 22;
	public static final int TABLE_STATUS = 32;
	public static final int TABLES = 33;
	public static final int CREATE_USER = 37;

	/** Words that name the same kind of SHOW as another. */
	private static final String[][] SYNONYMS = {
		{ "FIELDS", "COLUMNS" }, { "SCHEMAS", "DATABASES" }, { "KEYS", "INDEX" }, { "INDEXES", "INDEX" },
		{ "CHARSET", "CHARACTER SET" }, { "CREATE SCHEMA", "CREATE DATABASE" }, { "STORAGE ENGINES", "ENGINES" },
		{ "MASTER LOGS", "BINARY LOGS" }, { "TABLE TYPES", "ENGINES" } };

	/** The kind of object SHOW lists when it lists tables. */
	public static final int OBJECT_TABLE = 10;
	public static final int OBJECT_OTHER = 0;

	private int showType = -1;
	private boolean full;
	private String scope;
	private String databaseName;
	private String likePattern;
	private AbstractRowSource filter;

	/**
	 * Parses the statement; the current token is SHOW.
	 */
	public ShowStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.expect("SHOW");
		if (session.accept("FULL")) {
			full = true;
		}
		if (session.accept("GLOBAL")) {
			scope = "GLOBAL";
		} else if (session.accept("SESSION") || session.accept("LOCAL")) {
			scope = "SESSION";
		}
		String words = "";
		for (int n = 0; n < 2 && showType < 0; n++) {
			Token t = session.current();
			if (!t.isKeyword()) {
				break;
			}
			words = (words.isEmpty() ? "" : words + " ") + t.text.toUpperCase();
			session.advance();
			showType = typeOf(words);
		}
		if (showType < 0) {
			throw session.error(Messages.format("Unsupported SHOW statement: SHOW {0}.", words));
		}
		boolean creates = showType >= 5 && showType <= 11;
		if (showType == COLUMNS || showType == INDEX || creates || showType == CREATE_USER) {
			if (showType == COLUMNS || showType == INDEX) {
				if (!session.accept("FROM")) {
					session.expect("IN");
				}
			}
			if (showType == CREATE_USER) {
				CreateUserStatement.parseUser(session);
			} else {
				String[] parts = Strings.parseQualifiedName(session, context);
				table = new SqlSource(parts[0], parts[1], parts[2]);
				databaseName = parts[1];
			}
		}
		if (session.accept("FROM") || session.accept("IN")) {
			databaseName = Strings.parseColumnName(session);
		}
		if (session.accept("LIKE")) {
			Token t = session.next();
			if (t.type != TokenType.Str) {
				throw session.error(Messages.format("Expected a pattern after LIKE."));
			}
			likePattern = t.text;
		} else if (session.accept("WHERE")) {
			filter = Strings.parseCondition(session, context);
		}
		while (!session.atEnd() && !session.current().equals(";")) {
			session.advance();
		}
	}

	private static int typeOf(String words) {
		for (String[] s : SYNONYMS) {
			if (s[0].equals(words)) {
				words = s[1];
			}
		}
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equals(words)) {
				return i;
			}
		}
		return -1;
	}

	private ShowStatement(ApiContext context) {
		super(context);
	}

	public int getShowType() {
		return showType;
	}

	/**
	 * The words of the kind of SHOW, such as TABLES or CREATE TABLE.
	 */
	public String getShowName() {
		return TYPES[showType];
	}

	/**
	 * The kind of object listed: {@link #OBJECT_TABLE} when SHOW lists tables.
	 */
	public int getObjectType() {
		return showType == TABLES || showType == TABLE_STATUS || showType == OPEN_TABLES ? OBJECT_TABLE : OBJECT_OTHER;
	}

	public boolean isFull() {
		return full;
	}

	/**
	 * GLOBAL or SESSION for SHOW VARIABLES and SHOW STATUS; null when not given.
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * The database given with FROM or IN, or null.
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	public String getLikePattern() {
		return likePattern;
	}

	@Override
	public AbstractRowSource getFilter() {
		return filter;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}

	@Override
	public Object clone() {
		ShowStatement s = new ShowStatement((ApiContext) null);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		ShowStatement o = (ShowStatement) source;
		this.showType = o.showType;
		this.full = o.full;
		this.scope = o.scope;
		this.databaseName = o.databaseName;
		this.likePattern = o.likePattern;
		this.filter = o.filter == null ? null : (AbstractRowSource) o.filter.clone();
	}
}
