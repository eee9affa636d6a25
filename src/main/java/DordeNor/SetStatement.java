package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * SET [GLOBAL | SESSION] name = value [, ...]; also SET @var = value, SET @@[scope.]name = value,
 * SET NAMES charset [COLLATE collation], SET CHARACTER SET charset, SET TRANSACTION ....
 * A value that is a constant or a word is kept as text; another expression is kept as it is.
 */
public class SetStatement extends TableSource {
	/** The scope of user variables, SET @name = value. */
	public static final String USER_SCOPE = "@";

	private List<String> scopes = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private List<Object> values = new ArrayList<Object>();

	/**
	 * Parses the statement; the current token is SET.
	 */
	public SetStatement(ApiSession session, ApiContext context) throws Exception {
		super(context);
		session.expect("SET");
		String defaultScope = "SESSION";
		do {
			String scope = defaultScope;
			if (session.accept("GLOBAL")) {
				scope = defaultScope = "GLOBAL";
			} else if (session.accept("SESSION") || session.accept("LOCAL")) {
				scope = defaultScope = "SESSION";
			}
			Token t = session.current();
			if (t.equals("NAMES")) {
				session.advance();
				String value = session.nextPair().text;
				if (session.accept("COLLATE")) {
					value = value + "." + session.nextPair().text;
				}
				add(scope, "NAMES", value);
				continue;
			}
			if (t.equals("CHARACTER") || t.equals("CHARSET")) {
				session.advance();
				if (t.equals("CHARACTER")) {
					session.expect("SET");
				}
				add(scope, "CHARACTER SET", session.nextPair().text);
				continue;
			}
			if (t.equals("TRANSACTION")) {
				StringBuilder sb = new StringBuilder();
				session.advance();
				while (!session.atEnd() && !session.current().equals(";")) {
					Token p = session.next();
					sb.append(sb.length() == 0 || p.equals(",") ? "" : " ").append(p.text);
				}
				add(scope, "TRANSACTION", sb.toString());
				continue;
			}
			String name = session.nextPair().text;
			if (name.startsWith("@@")) {
				name = name.substring(2);
				if ((name.equalsIgnoreCase("GLOBAL") || name.equalsIgnoreCase("SESSION") || name.equalsIgnoreCase("LOCAL"))
					&& session.accept(".")) {
					scope = name.equalsIgnoreCase("GLOBAL") ? "GLOBAL" : "SESSION";
					name = session.nextPair().text;
				}
			} else if (name.startsWith("@")) {
				scope = USER_SCOPE;
				name = name.substring(1);
			}
			if (!session.accept("=")) {
				session.expect(":=");
			}
			add(scope, name, parseValue(session, context));
		} while (session.accept(","));
	}

	private static Object parseValue(ApiSession session, ApiContext context) throws Exception {
		Token t = session.current();
		Token after = session.peek();
		boolean single = after.isEnd() || after.equals(",") || after.equals(";");
		if (single && (t.type == TokenType.Str || t.type == TokenType.Number || (t.isWord() && !t.text.startsWith("@")))) {
			session.advance();
			return t.text;
		}
		return Strings.parseExpression(session, context);
	}

	private SetStatement(ApiContext context) {
		super(context);
	}

	private void add(String scope, String name, Object value) {
		scopes.add(scope);
		names.add(name);
		values.add(value);
	}

	/**
	 * The number of variables set.
	 */
	public int size() {
		return names.size();
	}

	/**
	 * GLOBAL, SESSION, or {@link #USER_SCOPE} for a user variable.
	 */
	public String getScope(int n) {
		return scopes.get(n);
	}

	public String getName(int n) {
		return names.get(n);
	}

	/**
	 * The value: a String for a constant or a word, else the Expression.
	 */
	public Object getValue(int n) {
		return values.get(n);
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}

	@Override
	public Object clone() {
		SetStatement s = new SetStatement(context);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		SetStatement o = (SetStatement) source;
		this.scopes = new ArrayList<String>(o.scopes);
		this.names = new ArrayList<String>(o.names);
		this.values = new ArrayList<Object>();
		for (Object v : o.values) {
			this.values.add(v instanceof Expression ? ((Expression) v).clone() : v);
		}
	}
}
