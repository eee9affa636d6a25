/*
 * Rewrites a Criteria whose table carries a chain of joins, lifting tracked JOIN components out of
 * inner-join ON conditions into the WHERE clause. It walks the chain from the owner's table and
 * splits each such component out of an AND condition with splitNestedAnd, stopping at the first
 * join it must leave alone. The collected joins are rebuilt as nested inner joins under a derived
 * table alias, and the untouched rest is joined to that table. The lifted predicates are ANDed
 * into the clone's WHERE, and a null result means no rewrite.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 *  Rewrite implicitly nested joins to use actual JoinTerm object hierarchy.
 *  ie.
 *  
 *  select * from x, y, z
 *   join on y.f = z.f
 *   where y.g = x.g
 */
class JoinNestingRewriter extends BaseRewriteRule
{
	public static final String DERIVED_ALIAS = "mj123456790";
	
	public JoinNestingRewriter(ClauseTracker t) {
		super(t);
	}

	@Override
	protected SelectClause rewriteJoin(ClauseTracker tracker) throws Exception {
		TableSource owner = tracker.getOwner();
		
		if ((owner instanceof Criteria) == false) { return null; }
		
		// Components the tracker reports for ClauseType.JOIN; each join's condition is checked
		// against all of them.
		List problematicComponents = tracker.findComponents(ClauseType.JOIN);
		SqlSource rs = owner.getTable();

		if (rs == null) { return null; }

		// Work on a clone of the owner
		Criteria newSelect = (Criteria) owner.clone();
		
        CloneableList<JoinTerm> joinItems = null;
        List<AbstractRowSource> derivedPredicates = null; // parallel List with joinItems
        AbstractRowSource topWhere = null;
        SqlSource root = null;

        while (rs != null) {
	    	if (rs.getJoin() == null) { break; }

        	JoinTerm join = rs.getJoin();

	    	// right is the source nested in the current one, and rs moves on to the join's source,
	    	// so the loop walks one join per pass.
	    	SqlSource right = rs.getNestedSource();
    		rs = join.getSource();
    		
    		boolean isProblematic = true;
    		AbstractRowSource partitionedWhere = join.getCondition();

    		if (problematicComponents != null) {
    	    		for (Object badComp : problematicComponents) {
    	    		    if (badComp == null) continue;
	    			// A component that is this join, its condition, the nested source or that
	    			// source's join ends the walk at this join.
	    			if (badComp == join 
	    				|| badComp == partitionedWhere) {
	    			    isProblematic = false; break;
	    			}
	    			
	    			if (right != null) {
    		    			if (badComp == right 
    		    				|| badComp == right.getJoin()) {
    		    				isProblematic = false; break;
    		    			}
	    			}
	    			
	    			// Components not nested in the remaining condition leave this join as it is.
	    			if (ClauseTracker.findNesting(partitionedWhere, 
	    				badComp) != ClauseTracker.Nesting.Nested) {
	    			    continue;
	    			}
	    			
	    			// Only inner joins may have part of their condition moved to WHERE; any other
	    			// join type ends the walk here.
	    			if ((join.getType()) != JoinType.INNER) {
		        		isProblematic = false; break;    				
	    			}

	    			AbstractRowSource[] q = splitNestedAnd(partitionedWhere, badComp);
	    			
	    			if (q == null) {
	    			    isProblematic = false;
	    			    break;
	    			}

	    			// The split-off component is ANDed onto the accumulated WHERE part and the
	    			// condition shrinks to the remainder, so several components can be pulled from
	    			// one join.
	    			topWhere = topWhere == null 
	    				? q[0] : new BinaryFilter(topWhere, LogicalOperator.And, q[0]);
	    			partitionedWhere = q[1];
	    		}
    		}

    		if (isProblematic == false) {
    			// root keeps the rest of the chain unmodified; it is later attached to the derived
    			// table by an inner join with no condition.
    			root = rs; break; // Remaining RowSources are "correct"
    		}

    		if (joinItems == null) joinItems = new CloneableList<JoinTerm>();
    		if (derivedPredicates == null) derivedPredicates = new ArrayList<AbstractRowSource>();

        	joinItems.add(join);    		
    		derivedPredicates.add(partitionedWhere);
        }

        if (joinItems == null) return null; // No rewriting was needed.

        // Rebuild the collected joins as a nested chain
        JoinTerm derivedJoin = null;

        // Builds from the last join back. With joins j0 and j1 and conditions p0 and p1, j1's
        // source gets no join and is wrapped as INNER on p1; j0's source then carries that join
        // and is wrapped as INNER on p0.
        for(int i = joinItems.size() -1; i >= 0; i--) {
	    	SqlSource derivedSource = JoinNestingRewriter.withJoin(joinItems.get(i).getSource(), derivedJoin);
	    	AbstractRowSource predicate = derivedPredicates.get(i);
	    	derivedJoin = new JoinTerm(JoinType.INNER, derivedSource, predicate);
        }

        SqlSource source = JoinNestingRewriter.withJoin(newSelect.getTable(), derivedJoin);

        JoinTerm externalJoin = root == null ? null : new JoinTerm(JoinType.INNER, root, null);
        
        String derivedTableAlias = uniqueAlias(DERIVED_ALIAS);
        newSelect.setTable(
            new SqlSource(null, null, derivedTableAlias, derivedTableAlias, externalJoin, source, null, null));

        // Add in the join and other predicate
        AbstractRowSource where = newSelect.getWhere();
        
        if (topWhere == null) { return newSelect; }

        if (where != null) {
	    	newSelect.setWhere(new BinaryFilter(where, LogicalOperator.And, topWhere));
        } else {
	    	newSelect.setWhere(topWhere);	
        }

        return newSelect;
    }

	/**
	 *  Copies a source, replacing only its join.
	 */
	public static SqlSource withJoin(SqlSource rs, JoinTerm join) {
		return new SqlSource(
			rs.getCatalog(), 
			rs.getSchema(), 
			rs.getName(), 
			rs.getAlias(),
			join, 
			rs.getNestedSource(), 
			rs.getColumnAliases(), 
			rs.getArguments(),
			rs.getOptions());
	}

	/**
	 * Splits an AND predicate into the part that is d and the remaining
	 * predicate, or returns null when that is not possible.
	 */
	private AbstractRowSource[] splitNestedAnd(final AbstractRowSource source, Object d) {
		
		if ((source instanceof BinaryFilter) == false) { return null; }
		
		BinaryFilter binary = (BinaryFilter) source;

	    if (binary.getOperator() != LogicalOperator.And)  return null;
	    
	    Expression left = binary.getLeft();

	    if ((left instanceof AbstractRowSource) == false) { return null; }
	    
	    AbstractRowSource l = (AbstractRowSource) left;
	
	    // Recurse down or return
	    Expression r = binary.getRight();

	    if ((r instanceof AbstractRowSource) == false) { return null; }
	    
	    AbstractRowSource w = (AbstractRowSource) r;
	    
	    if (l == d)
	    {
	    		// Returns the matched operand first and the other operand as the remainder. For (A
	    		// AND B) AND C with d = B, the recursion into the left side yields [B, A], and the
	    		// result is [B, A AND C].
	    		return new AbstractRowSource[] {l, w};
	    }
	    else if (w == d)
	    {
	    		return new AbstractRowSource[] {w, l};
	    }
	    	    
	    if (ClauseTracker.findNesting(l, d) == ClauseTracker.Nesting.Nested) {
	    		AbstractRowSource[] q = splitNestedAnd(l, d);
	    		if (q == null) return null;
	    		return new AbstractRowSource[]{q[0], new BinaryFilter(q[1], LogicalOperator.And, w)};
	    }
	
	    if (ClauseTracker.findNesting(w, d) == ClauseTracker.Nesting.Nested) {
	    		AbstractRowSource[] q = splitNestedAnd(w, d);
	    		if (q == null) return null;
	    		return new AbstractRowSource[]{q[0], new BinaryFilter(q[1], LogicalOperator.And, l)};
	    }
		
	    return null;
	}
}
