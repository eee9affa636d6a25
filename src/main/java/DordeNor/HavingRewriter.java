package DordeNor;

import java.util.Hashtable;
import java.util.List;

/**
 * Moves a statement with a HAVING condition into a derived table of a new outer SELECT.
 * Columns referenced by the condition that the statement does not select yet are added
 * to it under generated names, and the condition is rewritten to refer to them by name.
 */
class HavingRewriter extends BaseRewriteRule {
    public HavingRewriter(ClauseTracker clauseTracker) {
        super(clauseTracker);
    }


    private AbstractRowSource rewriteWithMapping(AbstractRowSource source, Hashtable<Column, Column> mapping) {
        return (AbstractRowSource)replaceColumns((Expression)source, mapping);
    }

    /**
     * Matches when col1's name equals col2's alias, ignoring case; if both are function calls they
     * must also be the same expression. Without that name match, the two expressions must be the
     * same.
     */
    private static boolean isEquivalentColumn(Column col1, Column col2) {
        if (StringUtil.equalsIgnoreCase(col1.getName(), col2.getAlias())) {
            if ((col1 instanceof FunctionCall2) && (col2 instanceof FunctionCall2))
                return isSameExpression((Expression)col1, (Expression)col2);
            return true;
        }

        return isSameExpression((Expression)col1, (Expression)col2);
    }


    @Override
    protected SelectClause rewrite(ClauseTracker clauseTracker) throws Exception {
        TableSource abstractStatement = clauseTracker.getOwner();

        // Only Criteria statements can be rewritten.
        if (!(abstractStatement instanceof Criteria)) return null;

        CloneableList subQueryEntries = ((Criteria)abstractStatement).getJoins();

        // Only statements over exactly one table are handled.
        if (subQueryEntries == null || subQueryEntries.size() != 1) return null;

        // Works on a clone, so the tracker's owner is left unchanged.
        Criteria statement = (Criteria)abstractStatement.clone();

        // Make a duplicate that is used to generate the new SELECT statements.
        Criteria selectStatement = (Criteria)statement.clone();

        selectStatement.setFilter(null);
        selectStatement.setTable(null);
        selectStatement.setColumns(new CloneableList<Column>());

        selectStatement.setJoins(new CloneableList<SqlSource>());
        // selectStatement was cloned before these lines, so the outer statement keeps its ORDER BY
        // while the inner one loses HAVING, ORDER BY and its FROM entries.
        statement.setHaving(null);
        statement.setOrderBy(null);
        statement.setFromEntries(new CloneableList<FromEntry>());
        statement.setHavingFilter(null);

        // The outer SELECT lists every column of the inner statement by name.
        CloneableList newColumns = statement.getColumns();
        CloneableList valueClauses = new CloneableList();
        for (Column col : (CloneableList<Column>)newColumns)
            valueClauses.add(new NamedColumn(col.getName(), col.getName()));

        selectStatement.setColumns(valueClauses);

        AbstractRowSource filter = selectStatement.getCondition();

        // Collect the columns referenced by the HAVING clauses.
        List referencedColumns = clauseTracker.findComponents(ClauseType.HAVING);
        CloneableList pendingColumns = new CloneableList();

        extractReferencedColumns(filter, referencedColumns, pendingColumns, true);

        // Determine the duplicates so we can add distinct columns.
        int[] duplicateLocations = new int[pendingColumns.size()];
        for (int i = 0; i < pendingColumns.size(); i++)
            for (int j = i + 1; j < pendingColumns.size(); j++)
                if (isSameExpression((Expression)pendingColumns.get(i), (Expression)pendingColumns.get(j)))
                    duplicateLocations[j] = i + 1;


        // See if we can find any referenced columns in the SELECT.
        CloneableList additionalSelectColumns = new CloneableList();
        String[] additionalColumnNames = new String[pendingColumns.size()];
        for (int i = 0; i < pendingColumns.size(); i++) {
            Column col = (Column)pendingColumns.get(i);
            // A duplicate takes the name of the earlier column further below.
            if (duplicateLocations[i] > 0) continue;

            // See if we can find a matching value in the SELECT clause, if so, use that.
            Column equivalentValue = null;
            for (Column selectCol : (CloneableList<Column>)newColumns) {
                if (isEquivalentColumn(selectCol, col)) {
                    equivalentValue = selectCol;
                    break;
                }
            }

            String colName = null;
            if (equivalentValue == null) {
                // No match, so add the column under a generated name.
                colName = uniqueAlias(col.getName());
                additionalSelectColumns.add(createAliasedColumn(col, colName));
            }
            else {
                // Use the one we found.
                colName = equivalentValue.getName();
            }

            additionalColumnNames[i] = colName;
        }

        // Add the new columns to the inner statement.
        newColumns.addAll(additionalSelectColumns);

        statement.setColumns(newColumns);

        // Replace the referenced columns in the condition with references to the inner columns by name.
        Hashtable replacements = new Hashtable();
        for (int i = 0; i < pendingColumns.size(); i++) {
            // The earlier index is lower and was resolved in a prior pass, so chains work: [a, a,
            // a] gives [0, 1, 2] and all three take the first column's name.
            if (duplicateLocations[i] > 0)
                additionalColumnNames[i] = additionalColumnNames[duplicateLocations[i] - 1];

            replacements.put((Column)pendingColumns.get(i), new NamedColumn(null, additionalColumnNames[i], additionalColumnNames[i], null, false));
        }

        // Only the referenced columns are replaced; the rest of the condition is kept.
        selectStatement.setFilter(rewriteWithMapping(filter, replacements));
        selectStatement.setHavingFilter(null);

        // Add the new statement as a derived-table.
        String cursorName = ((SqlSource)subQueryEntries.get(0)).getName();
        String cursorAlg = ((SqlSource)subQueryEntries.get(0)).getAlias();
        SqlSource newFromEntry = new SqlSource(statement, cursorAlg == null ? cursorName : cursorAlg);

        selectStatement.setTable(newFromEntry);

        // Return the SELECT statement for further processing.
        return selectStatement;
    }
}
