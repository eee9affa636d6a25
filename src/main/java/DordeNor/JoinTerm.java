package DordeNor;

/**
 * The join that follows a source of a FROM clause: [type] JOIN source [ON condition | USING (columns)].
 */
public class JoinTerm implements Serializable2 {
	private final JoinType type;
	private final SqlSource source;
	private final AbstractRowSource condition;
	private final CloneableList<String> using;
	private final String hint;

	public JoinTerm(JoinType type, SqlSource source, AbstractRowSource condition) {
		this(type, source, condition, null, null);
	}

	/**
	 * @param using the column names of USING (...), or null
	 * @param hint the join hint (LOOP, HASH, MERGE), or null
	 */
	public JoinTerm(JoinType type, SqlSource source, AbstractRowSource condition, CloneableList<String> using, String hint) {
		this.type = type;
		this.source = source;
		this.condition = condition;
		this.using = using;
		this.hint = hint;
	}

	public JoinType getType() {
		return type;
	}

	public JoinType getJoinType() {
		return type;
	}

	/**
	 * The source joined.
	 */
	public SqlSource getSource() {
		return source;
	}

	public SqlSource getTable() {
		return source;
	}

	public AbstractRowSource getCondition() {
		return condition;
	}

	public CloneableList<String> getUsing() {
		return using;
	}

	public CloneableList<String> getPosition() {
		return using;
	}

	public String getHint() {
		return hint;
	}

	public String getHints() {
		return hint;
	}

	public String getOptions() {
		return hint;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		return new JoinTerm(type, (SqlSource) source.clone(),
			condition == null ? null : (AbstractRowSource) condition.clone(),
			using == null ? null : (CloneableList<String>) using.clone(), hint);
	}
}
