/*
 * Walks a parsed query and collects into one ResultBuilder every part it does not accept as a
 * plain filter: OR groups, comparisons other than equality on the listed schema and name columns,
 * other conditions, row sources, FROM entries and joins. visitSelect returns that same builder,
 * and a select with no table is marked complete without being visited. Each visit returns false
 * for a node it collected and true for an accepted equality, leaving the base visitor to act on
 * that answer.
 */
package DordeNor;

public final class InformationSchemaFilter extends QueryVisitorBase {

    /**
     * Shared by every visit, and never cleared here, so reusing an instance carries conditions
     * over from earlier queries.
     */
    private ResultBuilder result = new ResultBuilder();

    private static final String TABLE_SCHEMA_COLUMN = "TABLE_SCHEMA";
    private static final String TABLE_NAME_COLUMN = "TABLE_NAME";

    // ROUTINES
    private static final String ROUTINE_SCHEMA_COLUMN = "ROUTINE_SCHEMA";
    private static final String SPECIFIC_SCHEMA_COLUMN = "SPECIFIC_SCHEMA";
    private static final String SPECIFIC_NAME_COLUMN = "SPECIFIC_NAME";
    
    private static final String DB_COLUMN = "db";
	private static final String CONSTRAINT_SCHEMA_COLUMN = "CONSTRAINT_SCHEMA";
	private static final String REFERENCED_TABLE_SCHEMA_COLUMN = "REFERENCED_TABLE_SCHEMA";

    @Override
    protected RequestContext2 visitSelect(SelectClause query) {
    	if (query.getTable() == null) {
    		result.setStatus(SupportLevel.Complete);
        } else {
            super.visitSelect(query);
        }
        return result;
    }

    @Override
    protected boolean visitCondition(Expression expression) {
    	if (expression instanceof BinaryFilter) {
            // The whole OR is kept as one condition rather than descending into its branches; AND
            // and other operators go to the base visitor, which walks their parts.
            if (((BinaryFilter) expression).getOperator() == LogicalOperator.Or) {
                result.getConditions().add(expression);
                return false;
            } else {
                boolean result = super.visitCondition(expression);
                return result;
            }
        } else if (expression instanceof ColumnFilter) {
        	ColumnFilter column = (ColumnFilter)expression;
            if (column.getLeft() instanceof Column) {
            	String name = ((Column)column.getLeft()).getName();
                // Only equality on one of the listed columns, matched ignoring case, is accepted;
                // e.g. TABLE_NAME = 'x' returns true, while TABLE_NAME LIKE 'x' or an equality on
                // any other column is collected.
                if (column.getOperator() == Operator.EQUAL
                        && (ConfigUtil.sameIgnoreCase(name, TABLE_SCHEMA_COLUMN)
                        || ConfigUtil.sameIgnoreCase(name, TABLE_NAME_COLUMN)
                        || ConfigUtil.sameIgnoreCase(name, CONSTRAINT_SCHEMA_COLUMN)
                        || ConfigUtil.sameIgnoreCase(name, REFERENCED_TABLE_SCHEMA_COLUMN)
                        || ConfigUtil.sameIgnoreCase(name, ROUTINE_SCHEMA_COLUMN)
                        || ConfigUtil.sameIgnoreCase(name, SPECIFIC_SCHEMA_COLUMN)
                        || ConfigUtil.sameIgnoreCase(name, SPECIFIC_NAME_COLUMN)
                        || ConfigUtil.sameIgnoreCase(name, DB_COLUMN))) {
                    return true;
                }
            }
            // all conditions
            result.getConditions().add(expression);
            return false;
        } else {
            return super.visitCondition(expression);
        }
    }

    @Override
	protected boolean visitOtherCondition(Expression expression) {
        // Conditions the base visitor cannot classify are collected whole.
        result.getConditions().add(expression);
        
        return false;
    }

	@Override
    protected boolean visitSource(AbstractRowSource source) {
        // A null source is accepted and nothing is recorded.
        if (null == source) {
            return true;
        }
        result.getConditions().add(source);
        return false;
    }

    @Override
    protected boolean visitFromEntry(FromEntry expression) {
        result.getConditions().add(expression);
        return false;
    }

    @Override
    protected boolean visitJoinTerm(JoinTerm expression) {
        result.getConditions().add(expression);
        return false;
    }

}
