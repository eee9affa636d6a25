package DordeNor;

/**
 * A source of a FROM clause: a table [catalog.][schema.]name, a subquery, a table-valued
 * function or a parenthesized join, with its alias and the join that follows it.
 * Sources are immutable: a rewrite builds a new one.
 */
public class SqlSource implements Serializable2 {
	private final String catalog;
	private final String schema;
	private final String name;
	private final String alias;
	private final JoinTerm join;
	private final SqlSource nested;
	private final SelectClause subQuery;
	private final FunctionCall2 tableFunction;
	private final String options;

	public SqlSource(String name) {
		this(null, null, name, null, null, null, null, null, null);
	}

	public SqlSource(String catalog, String schema, String name) {
		this(catalog, schema, name, null, null, null, null, null, null);
	}

	public SqlSource(String catalog, String schema, String name, String alias) {
		this(catalog, schema, name, alias, null, null, null, null, null);
	}

	/**
	 * A subquery source: (subquery) alias.
	 */
	public SqlSource(SelectClause subQuery, String alias) {
		this(null, null, null, alias, null, null, subQuery, null, null);
	}

	/**
	 * A parenthesized join: (nested) [alias].
	 */
	public SqlSource(String alias, SqlSource nested) {
		this(null, null, null, alias, null, nested, null, null, null);
	}

	public SqlSource(String catalog, String schema, String name, String alias, JoinTerm join,
		SqlSource nested, SelectClause subQuery, FunctionCall2 tableFunction) {
		this(catalog, schema, name, alias, join, nested, subQuery, tableFunction, null);
	}

	/**
	 * @param options the table hints written after the source, or null
	 */
	public SqlSource(String catalog, String schema, String name, String alias, JoinTerm join,
		SqlSource nested, SelectClause subQuery, FunctionCall2 tableFunction, String options) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.alias = alias;
		this.join = join;
		this.nested = nested;
		this.subQuery = subQuery;
		this.tableFunction = tableFunction;
		this.options = options;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getCatalogName() {
		return catalog;
	}

	public String getItems() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getSchemaName() {
		return schema;
	}

	/**
	 * The table name; for a table-valued function its name.
	 */
	public String getName() {
		if (name == null && tableFunction != null) {
			return tableFunction.getName();
		}
		return name;
	}

	public String getTableName() {
		return getName();
	}

	public String getIntoClause() {
		return name;
	}

	/**
	 * The alias of the source, or else its name.
	 */
	public String getAlias() {
		return alias != null && alias.length() > 0 ? alias : getName();
	}

	public boolean hasAlias() {
		return alias != null && alias.length() > 0;
	}

	public String getGroupClause() {
		return alias;
	}

	public String getDisplayName() {
		return getAlias();
	}

	/**
	 * The name with its catalog and schema: catalog.schema.name.
	 */
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		if (catalog != null && catalog.length() > 0) {
			sb.append(catalog).append('.');
		}
		if (schema != null && schema.length() > 0) {
			sb.append(schema).append('.');
		} else if (sb.length() > 0) {
			sb.append('.');
		}
		return sb.append(getName()).toString();
	}

	public String getQualifiedName() {
		return getFullName();
	}

	/**
	 * The full name with each part between the given quote characters, e.g. [schema].[name].
	 */
	public String getQuotedName(char open, char close) {
		StringBuilder sb = new StringBuilder();
		if (catalog != null && catalog.length() > 0) {
			sb.append(quote(catalog, open, close)).append('.');
		}
		if (schema != null && schema.length() > 0) {
			sb.append(quote(schema, open, close)).append('.');
		} else if (sb.length() > 0) {
			sb.append('.');
		}
		return sb.append(quote(getName(), open, close)).toString();
	}

	public String toQuotedName(char open, char close) {
		return getQuotedName(open, close);
	}

	static String quote(String s, char open, char close) {
		String c = String.valueOf(close);
		return open + s.replace(c, c + c) + close;
	}

	public JoinTerm getJoin() {
		return join;
	}

	public JoinTerm getJoinTerm() {
		return join;
	}

	public boolean hasJoin() {
		return join != null;
	}

	public boolean hasJoins() {
		return join != null;
	}

	public boolean isJoin() {
		return join != null;
	}

	/**
	 * The join inside a parenthesized source, (a JOIN b).
	 */
	public SqlSource getNested() {
		return nested;
	}

	public SqlSource getNestedSource() {
		return nested;
	}

	public SqlSource getFromSubselect() {
		return nested;
	}

	public boolean isNested() {
		return nested != null;
	}

	public boolean hasFromSubselect() {
		return nested != null;
	}

	public SelectClause getSubQuery() {
		return subQuery;
	}

	public SelectClause getSubquery() {
		return subQuery;
	}

	public SelectClause getNestedQuery() {
		return subQuery;
	}

	public SelectClause getColumnAliases() {
		return subQuery;
	}

	public boolean isSubQuery() {
		return subQuery != null;
	}

	public boolean isSubquery() {
		return subQuery != null;
	}

	public boolean hasNestedQuery() {
		return subQuery != null;
	}

	public boolean isDerived() {
		return subQuery != null;
	}

	/**
	 * The statement of a subquery source.
	 */
	public TableSource getSource() {
		return subQuery;
	}

	public FunctionCall2 getTableFunction() {
		return tableFunction;
	}

	public FunctionCall2 getFunctionCall() {
		return tableFunction;
	}

	public FunctionCall2 getArguments() {
		return tableFunction;
	}

	public boolean isTableFunction() {
		return tableFunction != null;
	}

	public String getOptions() {
		return options;
	}

	public String getLimitClause() {
		return options;
	}

	/**
	 * The table a parenthesized source starts with, or this source.
	 */
	public SqlSource getBaseTable() {
		return nested != null ? nested.getBaseTable() : this;
	}

	/**
	 * This source with another join after it.
	 */
	public SqlSource withJoin(JoinTerm newJoin) {
		return new SqlSource(catalog, schema, name, alias, newJoin, nested, subQuery, tableFunction, options);
	}

	@Override
	public Object clone() {
		return new SqlSource(catalog, schema, name, alias,
			join == null ? null : (JoinTerm) join.clone(),
			nested == null ? null : (SqlSource) nested.clone(),
			subQuery == null ? null : (SelectClause) subQuery.clone(),
			tableFunction == null ? null : (FunctionCall2) tableFunction.clone(),
			options);
	}

	@Override
	public String toString() {
		try {
			return CryptoProviderFactory.createDefault().buildSource(this);
		} catch (Exception ex) {
			return getFullName();
		}
	}

	public AbstractRowSource getJoinCondition() {
		return join == null ? null : join.getCondition();
	}

	public JoinType getJoinType() {
		return join == null ? null : join.getType();
	}
}
