package DordeNor;

/**
 * Builds a copy of a column with changes.
 */
public class ExpressionBuilder {
	private Column source;
	private String alias;
	private boolean aliasSet;

	public ExpressionBuilder from(Column column) {
		this.source = column;
		return this;
	}

	/**
	 * Gives the copy another alias; null for none.
	 */
	public ExpressionBuilder withAlias(String alias) {
		this.alias = alias;
		this.aliasSet = true;
		return this;
	}

	public Column build() {
		Column copy = (Column) source.clone();
		if (aliasSet) {
			copy.setAlias(alias);
		}
		return copy;
	}
}
