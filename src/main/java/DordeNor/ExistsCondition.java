package DordeNor;

/**
 * EXISTS (subquery).
 */
public class ExistsCondition extends AbstractRowSource {
	private SelectClause subquery;

	public ExistsCondition(SelectClause subquery) {
		this.subquery = subquery;
	}

	public SelectClause getSubquery() {
		return subquery;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.visitSort(this);
	}

	@Override
	public Object clone() {
		return new ExistsCondition((SelectClause) subquery.clone());
	}
}
