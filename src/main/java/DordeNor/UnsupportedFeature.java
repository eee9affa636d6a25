package DordeNor;

/**
 * A part of a query a data source does not evaluate itself, by the capability name the in-memory evaluation uses.
 */
public enum UnsupportedFeature {
	PARTIAL_WHERE("where"),
	JOINS("joins"),
	GROUPING("groupby"),
	AGGREGATES("aggs"),
	SORTING("orderby"),
	DISTINCT("distinct"),
	PAGING("limit"),
	UNION("union"),
	SUBQUERIES("subqueries"),
	FUNCTIONS("functions");

	private final String capability;

	UnsupportedFeature(String capability) {
		this.capability = capability;
	}

	public String getCapability() {
		return capability;
	}
}
