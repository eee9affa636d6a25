package DordeNor;

import java.util.List;

/**
 * A CASE of a filter tree: the value compared (null for CASE WHEN condition), its clauses and its ELSE.
 */
class CaseNode extends FilterNode {

	final FilterNode base;
	final List<CaseClause> clauses;
	final CaseClause elseClause;

	CaseNode(FilterNode base, List<CaseClause> clauses, CaseClause elseClause) {
		this.base = base;
		this.clauses = clauses;
		this.elseClause = elseClause;
	}
}
