/*
 * Walks a parsed SQL statement tree and lets subclasses replace nodes by overriding the protected
 * rewrite hooks. The walk starts at rewriteRequest and rewriteScoped, which dispatch by statement
 * kind to rewriteStatement, rewriteInsertOrCommand or rewriteQueryBody; these call rewriteList,
 * rewriteExpr, rewriteCondition and rewritePlainSelect for each clause. Change is detected by
 * reference identity: a hook that returns its argument means "unchanged", and only then is the
 * parent kept as is, otherwise a new parent node is built or the statement's setter is called.
 * Statements are mutated in place, while expressions, conditions and sources are replaced with new
 * objects. The fields currentQuery, clause and scopeStack tell overrides which statement and
 * clause they are in, and are saved and restored around every nested statement.
 */
package DordeNor;

import java.util.Stack;

public abstract class QueryRewriter {
    /**
     * Statement being walked; set by rewriteScoped and restored when it returns, so overrides can
     * read the statement that encloses the node they see.
     */
    protected TableSource currentQuery;
    /**
     * Set by each clause helper just before it descends and not reset afterwards, so limit and
     * offset in rewriteStatement are walked while this still holds ORDERBY.
     */
    protected ClauseType clause = ClauseType.NONE;
    /**
     * Holds one frame for each rewriteScoped call still in progress, innermost on top.
     */
    protected Stack<ScopeFrame> scopeStack = new Stack<ScopeFrame>();
    
    protected QueryRewriter() {
        
    }
    
    /**
     * Returns true if any part of the request's query was rewritten; the query itself is changed
     * in place.
     */
    public boolean rewriteRequest(Statement2 request) throws Exception {
        return rewriteScoped(request.getQuery());
    }
    
    /**
     * Hook for column definitions. Returning the same object means no change, and returning null
     * makes rewriteList drop the definition.
     */
    protected ColumnDef rewriteTerm(ColumnDef term) throws Exception {
        return term;
    }
    /**
     * Branch order matters: a FunctionCall2 is handled first, then any other Column with an inner
     * expression, then ColumnExpression. In the second branch the replacement is a NamedColumn
     * carrying only the name and the new inner expression.
     */
    protected Column rewriteExpression(Column expression) throws Exception {
        if (expression instanceof FunctionCall2) {
            FunctionCall2 functionCall = (FunctionCall2) expression;
            CloneableList<Expression> arguments = functionCall.getArguments();
            CloneableList<Expression> newArguments = new CloneableList<Expression>();
            boolean changed = false;
            for (Expression argument : arguments) {
                Expression newArgument = rewriteExpr(argument);
                // Reference comparison: one changed argument is enough to rebuild the call, and
                // unchanged arguments are reused in the new list.
                if (newArgument != argument) {
                    changed = true;
                }
                newArguments.add(newArgument);
            }
            // When nothing changed the original call falls through to the final return, so callers
            // see the same reference.
            if (changed) {
                return new FunctionCall2(functionCall.getName(), functionCall.getAlias(), newArguments, functionCall.getFunctionType());
            }
        }
        else if (expression.getInnerExpression() != null) {
            Expression inner = expression.getInnerExpression();
            Expression newInner = rewriteExpr(inner);
            if (inner != newInner) {
                return new NamedColumn(expression.getName(), newInner);
            }
        }
        else if (expression instanceof ColumnExpression) {
            ColumnExpression columnExpression = (ColumnExpression) expression;
            Expression inner = columnExpression.getExpression();
            Expression newInner = rewriteExpr(inner);
            if (inner != newInner) {
                if (columnExpression.isNamed()) {
                    // The rewritten inner must be a BinaryExpr, or the cast throws
                    // ClassCastException.
                    return new ColumnExpression(columnExpression.getName(), (BinaryExpr) newInner);
                }
                return new ColumnExpression((BinaryExpr) newInner);
            }
        }
        return expression;
    }

    /**
     * Null passes through. Steps run in order (nested query, from-subselect, joins, function
     * call), and each rebuild copies the other parts from the current select, so a later step
     * keeps what an earlier one replaced.
     */
    protected SqlSource rewritePlainSelect(SqlSource select) throws Exception {
        if (select == null) {
            return select;
        }
        if (select.hasNestedQuery()) {
            // The boolean is ignored because rewriteScoped changes the nested statement in place,
            // and this source still points to it.
            rewriteScoped(select.getNestedQuery());
        }
        if (select.hasFromSubselect()) {
            SqlSource fromSubselect = select.getFromSubselect();
            SqlSource newFromSubselect = rewritePlainSelect(fromSubselect);
            if (fromSubselect != newFromSubselect) {
                select = new SqlSource(
                    select.getItems(),
                    select.getOptions(),
                    select.getIntoClause(),
                    select.getGroupClause(),
                    select.getJoinTerm(),
                    newFromSubselect,
                    select.getNestedQuery(),
                    select.getFunctionCall(),
                    select.getLimitClause()
                );
            }
        }
        if (select.hasJoins()) {
            JoinTerm joinTerm = select.getJoinTerm();
            JoinTerm newJoinTerm = rewriteSubselect(joinTerm);
            if (joinTerm != newJoinTerm) {
                select = new SqlSource(
                    select.getItems(),
                    select.getOptions(),
                    select.getIntoClause(),
                    select.getGroupClause(),
                    newJoinTerm,
                    select.getFromSubselect(),
                    select.getNestedQuery(),
                    select.getFunctionCall(),
                    select.getLimitClause()
                );
            }
        }
        if (select.getFunctionCall() != null) {
            FunctionCall2 function = select.getFunctionCall();
            // The cast holds for the base rewriteExpression, which returns either the same
            // FunctionCall2 or a new one; an override must keep that type here.
            FunctionCall2 newFunction = (FunctionCall2) rewriteExpression(function);
            if (newFunction != function) {
                select = new SqlSource(
                    select.getItems(),
                    select.getOptions(),
                    select.getIntoClause(),
                    select.getGroupClause(),
                    select.getJoinTerm(),
                    select.getFromSubselect(),
                    select.getNestedQuery(),
                    newFunction,
                    select.getLimitClause()
                );
            }
        }
        return select;
    }

    /**
     * Rewrites both the join condition and the joined source. A new JoinTerm is built if either
     * one differs by reference, so a condition rewritten to null is carried into the new term.
     */
    protected JoinTerm rewriteSubselect(JoinTerm joinTerm) throws Exception {
        AbstractRowSource condition = joinTerm.getCondition();
        AbstractRowSource newCondition = rewriteCondition(condition);
        SqlSource source = joinTerm.getSource();
        SqlSource newSource = rewritePlainSelect(source);
        if (condition != newCondition || source != newSource) {
            return new JoinTerm(joinTerm.getJoinType(), newSource, newCondition, joinTerm.getPosition(), joinTerm.getOptions());
        }
        return joinTerm;
    }
    
    /**
     * Dispatches by runtime type, with Column tested first. A BinaryExpr is rebuilt when either
     * side changes, and an ExprArray when any item changes. Other types are returned as they are.
     */
    protected Expression rewriteExpr(Expression expression) throws Exception {
        if (expression instanceof Column) {
            return rewriteExpression((Column) expression);
        }
        else if (expression instanceof AbstractRowSource) {
            return rewriteCondition((AbstractRowSource) expression);
        }
        else if (expression instanceof BinaryExpr) {
            BinaryExpr binary = (BinaryExpr) expression;
            Expression left = rewriteExpr(binary.getLeft());
            Expression right = rewriteExpr(binary.getRight());
            if (left != binary.getLeft() || right != binary.getRight()) {
                return new BinaryExpr(binary.getOperator(), left, right);
            }
        }
        else if (expression instanceof ExprArray) {
            ExprArray array = (ExprArray) expression;
            // The new array has the original length and keeps null items in their slots, unlike
            // rewriteList, which drops them.
            Expression[] items = new Expression[array.getItems().length];
            boolean changed = false;
            int index = 0;
            for (Expression item : array.getItems()) {
                Expression newItem = rewriteExpr(item);
                if (newItem != item) {
                    changed = true;
                }
                items[index++] = newItem;
            }
            if (changed) {
                return new ExprArray(items);
            }
        }
        return expression;
    }
    
    /**
     * Rewrites only the entry's expression; direction, null ordering and collation are copied into
     * the new entry. A null entry passes through.
     */
    protected FromEntry rewriteLimit(FromEntry fromEntry) throws Exception {
        if (null == fromEntry) {
            return fromEntry;
        }
        Expression expression = fromEntry.getExpression();
        Expression newExpression = rewriteExpr(expression);
        if (expression != newExpression) {
            return new FromEntry(newExpression, fromEntry.getDirection(), fromEntry.getNullOrder(), fromEntry.getCollation());
        } 
        else {
            return fromEntry;
        }    
    }

    /**
     * A null returned for one side of a BinaryFilter removes that side. For example, if left
     * becomes null and right is a ColumnFilter, that ColumnFilter replaces the whole filter. If
     * right is a plain Column, or both sides are null, the filter becomes null. LikeCondition and
     * ColumnFilter instead throw when a required operand is rewritten to null.
     */
    protected AbstractRowSource rewriteCondition(AbstractRowSource condition) throws Exception {
        if (condition instanceof BinaryFilter) {
            BinaryFilter binaryFilter = (BinaryFilter) condition;
            Expression left = rewriteExpr(binaryFilter.getLeft());
            Expression right = rewriteExpr(binaryFilter.getRight());
            if (left == null) {
                if (right instanceof AbstractRowSource) {
                    return (AbstractRowSource) right;
                }
                return null;
            } else if (right == null) {
                if (left instanceof AbstractRowSource) {
                    return (AbstractRowSource) left;
                }
                return null;
            } else if (left != binaryFilter.getLeft() || right != binaryFilter.getRight()) {
                return new BinaryFilter(left, binaryFilter.getOperator(), right);
            }
        }
        else if (condition instanceof WrapperFilter) {
            WrapperFilter wrapperFilter = (WrapperFilter) condition;
            Expression inner = rewriteExpr(wrapperFilter.getInner());
            if (inner == null) {
                return null;
            }
            if (inner != wrapperFilter.getInner()) {
                return new WrapperFilter(inner);
            }
        }
        else if (condition instanceof LikeCondition) {
            LikeCondition like = (LikeCondition) condition;
            Expression left = rewriteExpr(like.getLeft());
            // Short-circuit: the subquery is walked only if present, and changed is true only if
            // rewriteScoped reports that it changed the subquery in place.
            boolean changed = like.getSubquery() != null && rewriteScoped(like.getSubquery());
            if (left == null) {
                throw new Exception(Messages.get("Deleting the left or right expression of SqlCondition is not supported."));
            }
            if (left != like.getLeft() || changed) {
                // The same subquery object is passed on, since any rewrite already happened inside
                // it.
                return new LikeCondition(left, like.getSubquery(), like.getPattern(), like.getEscape(), like.isNegated());
            }
        }
        else if (condition instanceof ExistsCondition) {
            ExistsCondition exists = (ExistsCondition) condition;
            // The subquery was changed in place; the new wrapper exists so callers comparing
            // references see a change.
            if (rewriteScoped(exists.getSubquery())) {
                return new ExistsCondition(exists.getSubquery());
            }
        }
        else if (condition instanceof ColumnFilter) {
            ColumnFilter columnFilter = (ColumnFilter) condition;
            // FALSE filters are returned without visiting any operand.
            if (columnFilter.getOperator() == Operator.FALSE) {
                return condition;
            }
            Expression left = rewriteExpr(columnFilter.getLeft());
            // Without a lower bound only left is visited, and upper is copied unvisited. With a
            // lower bound all three are visited, and a null upper is accepted.
            if (columnFilter.getLower() == null) {
                if (left == null) {
                    throw new Exception(Messages.get("Deleting the left or right expression of SqlCondition is not supported."));
                }
                if (left != columnFilter.getLeft()) {
                    return new ColumnFilter(left, columnFilter.getOperator(), columnFilter.isNegated(), null, columnFilter.getUpper());
                }
            }
            else {
                Expression lower = rewriteExpr(columnFilter.getLower());
                Expression upper = rewriteExpr(columnFilter.getUpper());
                if (left == null || lower == null) {
                    throw new Exception(Messages.get("Deleting the left or right expression of SqlCondition is not supported."));
                }
                if (left != columnFilter.getLeft() || lower != columnFilter.getLower() || upper != columnFilter.getUpper()) {
                    return new ColumnFilter(left, columnFilter.getOperator(), columnFilter.isNegated(), lower, upper);
                }
            }
        }
        return condition;
    }
    /**
     * Rewrites each element through rewriteAny and drops elements that come back null. For
     * example, [a, b, c] with b rewritten to null gives a new list [a, c]. The original list is
     * returned when no element changed, so callers can test by reference.
     */
    protected <T> CloneableList<T> rewriteList(CloneableList<T> list) throws Exception {
        CloneableList<T> newList = new CloneableList<T>();
        boolean changed = false;
        for (T item : list) {
            T newItem = rewriteAny(item);
            if (item != newItem) {
                changed = true;
            }
            if (newItem != null) {
                newList.add(newItem);
            }
        }
        return changed ? newList : list;
    }
    /**
     * For a Criteria this walks columns, tables, filter, group by and having; for a CompositeNode
     * it walks both sides as separate scopes. Order by, limit and offset are then walked for every
     * SelectClause.
     */
    private boolean rewriteStatement(SelectClause select) throws Exception {
        boolean changed = false;
        if (select instanceof Criteria) {
            Criteria criteria = (Criteria) select;
            if (rewriteColumns(select)) {
                changed = true;
            }
            if (rewriteTables(select)) {
                changed = true;
            }
            if (rewriteCriteria(select)) {
                changed = true;
            }
            // Set before walking so that overrides called from rewriteList see GROUPBY.
            this.clause = ClauseType.GROUPBY;
            CloneableList<Expression> groupBy = rewriteList(criteria.getGroupBy());
            if (groupBy != criteria.getGroupBy()) {
                criteria.setGroupBy(groupBy, criteria.getGroupByMode());
                changed = true;
            }
            this.clause = ClauseType.HAVING;
            AbstractRowSource having = rewriteCondition(criteria.getHaving());
            if (having != criteria.getHaving()) {
                criteria.setHaving(having);
                changed = true;
            }
        } 
        else if (select instanceof CompositeNode) {
            CompositeNode compositeNode = (CompositeNode) select;
            SelectClause left = compositeNode.getLeft();
            SelectClause right = compositeNode.getRight();
            // Both sides are always walked, because each result is stored before combining them.
            // Each side gets its own scope, so its clause and currentQuery do not leak into the
            // other.
            boolean leftChanged = rewriteScoped(left);
            boolean rightChanged = rewriteScoped(right);
            changed = (leftChanged || rightChanged);
        }
        this.clause = ClauseType.ORDERBY;
        CloneableList<FromEntry> orderBy = rewriteList(select.getOrderBy());
        if (orderBy != select.getOrderBy()) {
            select.setOrderBy(orderBy);
            changed = true;
        }
        if (select.getLimit() != null) {
            Expression limit = rewriteExpr(select.getLimit());
            if (limit != select.getLimit()) {
                select.setLimit(limit);
                changed = true;
            }
        }
        if (select.getOffset() != null) {
            Expression offset = rewriteExpr(select.getOffset());
            if (offset != select.getOffset()) {
                select.setOffset(offset);
                changed = true;
            }
        }
        return changed;
    }
    /**
     * Default path for statements that are neither SelectClause nor create/alter: columns, table,
     * filter, then nested subquery. All four always run, so one change does not skip the rest.
     */
    protected boolean rewriteQueryBody(TableSource query) throws Exception {
        boolean changed = false;
        if (rewriteColumns(query)) {
            changed = true;
        }
        if (rewriteTables(query)) {
            changed = true;
        }
        if (rewriteCriteria(query)) {
            changed = true;
        }
        if (rewriteNestedQueries(query)) {
            changed = true;
        }
        return changed;
    }
    /**
     * For a create statement the table is walked, then the column definitions. For an alter
     * statement the table is walked, then either the rename target through rewritePlainSelect or
     * the constraint arguments through rewriteList. The clause set by rewriteTables is still in
     * effect during those later steps.
     */
    private boolean rewriteInsertOrCommand(TableSource query) throws Exception {
        boolean changed = false;
        if (query instanceof CreateTableStatement) {
            if (rewriteTables(query)) {
                changed = true;
            }
            CreateTableStatement valuesQuery = (CreateTableStatement) query;
            CloneableList<ColumnDef> columns2 = valuesQuery.getColumns2();
            CloneableList<ColumnDef> newColumns2 = rewriteList(columns2);
            if (newColumns2 != columns2) {
                valuesQuery.setColumns2(newColumns2);
                changed = true;
            }
        } 
        else if (query instanceof AlterTableStatement) {
            if (rewriteTables(query)) {
                changed = true;
            }
            ConstraintAction constraint = ((AlterTableStatement) query).getConstraint();
            if (constraint instanceof RenameTableStatement) {
                RenameTableStatement selectCommand = (RenameTableStatement) constraint;
                SqlSource tableName = selectCommand.getTableName();
                SqlSource newTableName = rewritePlainSelect(tableName);
                if (newTableName != tableName) {
                    selectCommand.setTableName(newTableName);
                    changed = true;
                }
            } 
            else {
                CloneableList<ColumnDef> arguments = constraint.getArguments();
                CloneableList<ColumnDef> newArguments = rewriteList(arguments);
                if (newArguments != arguments) {
                    constraint.setArguments(newArguments);
                    changed = true;
                }
            }
        }
        return changed;
    }
    /**
     * Sets clause before walking so that overrides see COLUMNS.
     */
    private boolean rewriteColumns(TableSource query) throws Exception {
        boolean changed = false;
        clause = ClauseType.COLUMNS;
        CloneableList<Column> columns = query.getColumns();
        CloneableList<Column> newColumns = rewriteList(columns);
        if (newColumns != columns) {
            query.setColumns(newColumns);
            changed = true;
        }
        return changed;
    }

    /**
     * A null returned by rewriteCondition is stored, which clears the statement's filter.
     */
    private boolean rewriteCriteria(TableSource query) throws Exception {
        boolean changed = false;
        clause = ClauseType.CRITERIA;
        AbstractRowSource condition = rewriteCondition(query.getFilter());
        if (condition != query.getFilter()) {
            query.setFilter(condition);
            changed = true;
        }
        return changed;
    }

    /**
     * A Criteria has its join list rewritten element by element. Any other statement has its
     * single table walked, and a null table is skipped.
     */
    private boolean rewriteTables(TableSource query) throws Exception {
        boolean changed = false;
        clause = ClauseType.TABLE;
        if (query instanceof Criteria) {
            Criteria criteria = (Criteria) query;
            CloneableList<SqlSource> fromTables = rewriteList(criteria.getJoins());
            if (fromTables != criteria.getJoins()) {
                criteria.setJoins(fromTables);
                changed = true;
            }
        }
        else if (query.getTable() != null) {
            SqlSource table = rewritePlainSelect(query.getTable());
            if (table != query.getTable()) {
                query.setTable(table);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Only the subquery of the first matching statement type is walked. This returns false when
     * there is none.
     */
    private boolean rewriteNestedQueries(TableSource query) throws Exception {
        this.clause = ClauseType.NESTED_QUERY;
        if (query instanceof BaseStatement && ((BaseStatement) query).getSubquery() != null) {
            return rewriteScoped(((BaseStatement) query).getSubquery());
        }
        else if (query instanceof UpdateStatement && ((UpdateStatement) query).getSubquery() != null) {
            return rewriteScoped(((UpdateStatement) query).getSubquery());
        }
        else if (query instanceof DeleteStatement && ((DeleteStatement) query).getSubquery() != null) {
            return rewriteScoped(((DeleteStatement) query).getSubquery());
        }
        return false;
    }
    // Saves the enclosing query and clause, rewrites the given query, then restores them.
    protected boolean rewriteScoped(TableSource query) throws Exception {
        // The frame must be pushed before currentQuery is replaced so that it holds the enclosing
        // statement and clause.
        scopeStack.push(new ScopeFrame(currentQuery, clause));
        currentQuery = query;
        boolean result;
        if (query instanceof SelectClause) {
            SelectClause select = (SelectClause) query;
            result = rewriteStatement(select);
        }
        else if ((query instanceof CreateTableStatement) || (query instanceof AlterTableStatement)) {
            result = rewriteInsertOrCommand(query);
        }
        else {
            result = rewriteQueryBody(query);
        }
        // Popping restores the enclosing context, so the caller continues with the clause it had
        // set before descending.
        ScopeFrame scopeFrame = scopeStack.pop();
        clause = scopeFrame.clause;
        currentQuery = scopeFrame.query;
        return result;
    }
    
    /**
     * Routes list elements to the matching hook. Column is tested before Expression so columns
     * reach rewriteExpression directly, and SqlSource before Expression so sources reach
     * rewritePlainSelect. Elements of any other type are returned unchanged.
     */
    @SuppressWarnings("unchecked")
    private <T> T rewriteAny(T object) throws Exception {
        if (object instanceof Column) {
            return (T) rewriteExpression((Column) object);
        }
        if (object instanceof SqlSource) {
            return (T) rewritePlainSelect((SqlSource) object);
        }
        else if (object instanceof Expression) {
            return (T) rewriteExpr((Expression) object);
        }
        else if (object instanceof FromEntry) {
            return (T) rewriteLimit((FromEntry) object);
        }
        else if (object instanceof ColumnDef) {
            return (T) rewriteTerm((ColumnDef) object);
        }
        return object;
    }
}
