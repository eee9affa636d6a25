/*
 * Walks select statements and qualifies unqualified column references with the alias of the FROM
 * source that provides them, expanding a bare wildcard into one qualified wildcard per source. For
 * a single select, visit runs the child visitor and collects the sources. It then rewrites the
 * select list, nested sources, join conditions, WHERE, GROUP BY, HAVING and ORDER BY in that order
 * through one ExpressionReplacer, switching its clause setting per step. When the select asks for
 * validation, a ColumnResolver checks the result and any error it reports is thrown.
 */
package DordeNor;

import java.util.Iterator;
import java.util.List;

final class SelectRewriter extends QueryVisitor {
    /**
     * One shared dependency context passed to every findSources call in this class.
     */
    private static final DependencyContext RESOLVE_FLAGS = new DependencyContext(true);

    public SelectRewriter(QueryVisitor p, List<Exception> m) {
        super(p, m);
    }

    // Rewrites the source nested inside a parenthesized source and rebuilds it when that changed.
    private SqlSource expandSubqueries(SqlSource select, Request request) throws Exception {
        // The nested source goes into a throwaway Criteria with an empty column list so it can
        // pass through visit, and only the FROM it ends with is used. A changed FROM becomes a new
        // source keeping this one's table name, alias and join chain, so the caller's join walk
        // continues past it.
        if (!select.isNested()) {
            return select;
        } else {
            Criteria cl = new Criteria(null);
            cl.setColumns(new CloneableList<Column>());
            cl.setFrom(select.getNested());
            this.visit((TableSource)cl, request);
            SqlSource newSelect = cl.getFrom();
            if (newSelect != select.getNested()) {
                return new SqlSource(null, null, select.getTableName(), select.getAlias(), select.getJoin(), newSelect, null, null, null);
            } else {
                return select;
            }
        }
    }

    @Override
    public void visit(TableSource tableSource, Request request) throws Exception {
        if (!(tableSource instanceof SelectClause)) {
            return;
        }

        // A composite node has no columns of its own; each side is rewritten as a separate select.
        if (tableSource instanceof CompositeNode) {
            this.visit((TableSource)((CompositeNode)tableSource).getLeft(), request);
            this.visit((TableSource)((CompositeNode)tableSource).getRight(), request);
        } else {
            tableSource.accept(new ChildVisitor(this, this.errors, request));
            CloneableList<SqlSource> from = DependencyFinder.findSources(tableSource, SelectRewriter.RESOLVE_FLAGS);
            Criteria cl = (Criteria)tableSource;
            CloneableList<Column> selColumns = cl.getColumns();
            // Gathers select-list columns that carry an alias, so later clauses can leave
            // references to those aliases unqualified.
            CloneableList<Column> resColumns = new CloneableList<Column>();
            SelectRewriter.ExpressionReplacer er = new SelectRewriter.ExpressionReplacer();
            er.setClause(ClauseType.COLUMNS);
            er.setContext(request);
            er.setFromList(from);
            int colCount = cl.getColumns().size();

            int x = 0;
            while (x < colCount) {
                Column col = selColumns.get(x);
                if (col.getQualifier() != null) {
                    ++x;
                    continue;
                }

                if (col instanceof WildcardColumn) {
                    // a bare wildcard becomes one qualified wildcard per source of the FROM clause
                    for (int i = 0; i < from.size(); ++i) {
                        SqlSource newTable = from.get(i);
                        SqlSource newSelect = new SqlSource(newTable.getAlias());
                        selColumns.add(x + i, new WildcardColumn(newSelect));
                    }

                    // Example: columns [*, a] with sources t1 and t2; the inserts give [t1.*,
                    // t2.*, *, a], removing index x + 2 drops the original *, colCount becomes 2 -
                    // 1 + 2 = 3 and x moves to 2, the column a. With no sources the wildcard is
                    // simply removed and x stays.
                    int newCount = from.size();
                    selColumns.remove(x + newCount);
                    --colCount;
                    x += newCount;
                    colCount += newCount;
                    continue;
                }

                Column newCol = (Column)Rewriter.replace(col, null, er);
                if (col != newCol) {
                    selColumns.set(x, newCol);
                }

                if (col.hasAlias()) {
                    resColumns.add(col);
                }

                ++x;
            }

            // Aliases are handed over only after the select list is done; during the COLUMNS step
            // the replacer matches every unqualified name anyway.
            er.setSelectColumns(resColumns);
            cl.setColumns(selColumns);
            SqlSource select = cl.getFrom();
            if (select.isNested()) {
                select = this.expandSubqueries(select, request);
            }

            SqlSource subSelect;
            // Each term's table carries the next term, so the walk advances through the possibly
            // expanded table. A term is replaced only if its condition or table changed, and
            // replaceJoin returns a new FROM source used for the following terms.
            for (JoinTerm term = select.getJoin(); term != null; term = subSelect.getJoin()) {
                subSelect = term.getTable();
                if (subSelect.isNested()) {
                    subSelect = this.expandSubqueries(subSelect, request);
                }

                AbstractRowSource newCriteria = (AbstractRowSource)Rewriter.replace(term.getCondition(), null, er);
                if (newCriteria != term.getCondition() || subSelect != term.getTable()) {
                    select = Rewriter.replaceJoin(select, term, new JoinTerm(term.getJoinType(), subSelect, newCriteria, term.getUsing(), term.getHints()));
                }
            }

            if (select != cl.getFrom()) {
                cl.setFrom(select);
            }

            // CRITERIA, like COLUMNS, qualifies a name even when it matches a select alias.
            if (cl.getWhere() != null) {
                er.setClause(ClauseType.CRITERIA);
                cl.setWhere((AbstractRowSource)Rewriter.replace(cl.getWhere(), null, er));
            }

            CloneableList groupBy = cl.getGroupBy();
            if (groupBy != null && groupBy.size() > 0) {
                er.setClause(ClauseType.GROUPBY);

                for (int i = 0; i < groupBy.size(); ++i) {
                    Expression e = (Expression)groupBy.get(i);
                    Expression newExpr = Rewriter.replace(e, null, er);
                    if (e != newExpr) {
                        groupBy.set(i, newExpr);
                    }
                }

                cl.setGroupBy(groupBy, cl.getGroupByMode());
            }

            if (cl.getHaving() != null) {
                er.setClause(ClauseType.HAVING);
                cl.setHaving((AbstractRowSource)Rewriter.replace(cl.getHaving(), null, er));
            }

            CloneableList orderBy = cl.getOrderBy();
            if (orderBy != null && orderBy.size() > 0) {
                er.setClause(ClauseType.ORDERBY);

                for (int i = 0; i < orderBy.size(); ++i) {
                    // An ORDER BY entry wraps its expression, so a changed expression is rebuilt
                    // into a new entry keeping direction, null ordering and collation.
                    FromEntry oie = (FromEntry)orderBy.get(i);
                    Expression e = oie.getExpression();
                    Expression newExpr = Rewriter.replace(e, null, er);
                    if (e != newExpr) {
                        orderBy.set(i, new FromEntry(newExpr, oie.getDirection(), oie.getNullOrdering(), oie.getCollation()));
                    }
                }

                cl.setOrderBy(orderBy);
            }

            if (!cl.requiresValidation()) {
                return;
            }

            ColumnResolver r = new ColumnResolver(cl, request);
            r.process(new Statement2(cl));
            Exception error = r.getError();
            if (error != null) {
                throw error;
            }
        }

    }

    /**
     * Supplies test and combine to Rewriter.replace; visit resets its clause and lists between
     * clauses, so one instance serves the whole select.
     */
    class ExpressionReplacer implements PairOperator {
        private CloneableList<SqlSource> fromList;
        private CloneableList<Column> selectColumns;
        private Request context;
        private ClauseType clause = ClauseType.COLUMNS;

        public void setClause(ClauseType ct) {
            this.clause = ct;
        }

        public void setContext(Request request) {
            this.context = request;
        }

        public void setFromList(CloneableList<SqlSource> fromList) {
            this.fromList = fromList;
        }

        public void setSelectColumns(CloneableList<Column> selectColumns) {
            this.selectColumns = selectColumns;
        }

        @Override
        public boolean test(Expression o1, Expression o2) {
            if (!(o1 instanceof NamedColumn)) {
                return false;
            } else {
                NamedColumn nc = (NamedColumn)o1;
                if (nc.getQualifier() != null) {
                    return false;
                } else if (this.clause != ClauseType.COLUMNS && this.clause != ClauseType.CRITERIA) {
                    if (this.selectColumns != null && this.selectColumns.size() != 0) {
                        // a reference to a select-list alias is left unqualified
                        for (Column col : this.selectColumns) {
                            if (ConfigUtil.equalsIgnoreCase(col.getAlias(), nc.getName())) {
                                return false;
                            }
                        }

                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }

        @Override
        public Expression combine(Expression o1, Expression o2) {
            NamedColumn nc = (NamedColumn)o1;

            for(int y = 0; this.fromList != null && y < this.fromList.size(); ++y) {
                SqlSource subSelect = this.findSource(this.fromList.get(y), nc, this.context);
                if (subSelect != null) {
                    return this.qualify(nc, subSelect);
                }
            }

            return nc;
        }

        /**
         * A subquery matches when any of its columns is a wildcard or has an alias equal, ignoring
         * case, to the name. A nested source matches when any source inside it matches, and the
         * nested source itself is returned. Every other source, plain tables and table functions
         * included, gives null.
         */
        private SqlSource findSource(SqlSource select, NamedColumn pattern, Request request) {
            SqlSource match = null;
            if (select.isSubquery()) {
                Iterator iterator = select.getSubquery().getColumns().iterator();

                while(iterator.hasNext()) {
                    Column column = (Column)iterator.next();
                    if (column instanceof WildcardColumn) {
                        return select;
                    }

                    if (ConfigUtil.equalsIgnoreCase(column.getAlias(), pattern.getName())) {
                        return select;
                    }
                }

                return match;
            }

            if (select.isNested()) {
                Criteria cl = new Criteria(null);
                cl.setColumns(new CloneableList<Column>());
                cl.setFrom(select.getNested());
                CloneableList dependencies = null;

                try {
                    dependencies = DependencyFinder.findSources(cl, SelectRewriter.RESOLVE_FLAGS);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                Iterator iterator = dependencies.iterator();

                while(iterator.hasNext()) {
                    if (null != this.findSource((SqlSource)iterator.next(), pattern, request)) {
                        return select;
                    }
                }

                return match;
            }

            if (select.isTableFunction()) {
            }

            return match;
        }

        private NamedColumn qualify(NamedColumn nc, SqlSource match) {
            // The qualifier is a new source holding only the match's alias; the column keeps its
            // name and, if present, its alias.
            return nc.hasAlias() ? new NamedColumn(new SqlSource(match.getAlias()), nc.getName(), nc.getAlias()) : new NamedColumn(new SqlSource(match.getAlias()), nc.getName());
        }
    }
}
