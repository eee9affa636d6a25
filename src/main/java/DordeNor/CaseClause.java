package DordeNor;

/**
 * A WHEN ... THEN ... of a CASE of a filter tree.
 */
class CaseClause {

	final FilterNode when;
	final FilterNode then;

	CaseClause(FilterNode when, FilterNode then) {
		this.when = when;
		this.then = then;
	}
}
