/*
 * Builds SQL text fragments from parsed statement objects (TableSource): select lists, WHERE,
 * ORDER BY and GROUP BY clauses, LIMIT and OFFSET, and comma-separated column and key lists. Each
 * public method checks the runtime type of the source and returns a neutral value when it does not
 * apply: an empty string, "*", "false", or null for the four format methods. Whole statements are
 * rendered by translateForDialect, which reads the dialect from DriverSettings.GLOBAL on every
 * call. WHERE text comes in two forms: getWhereClause writes literal values inline through
 * appendCriteria, while getWhereSql sends values to a numbered ParameterSink through
 * appendCriteriaWithParams, appendOperand and appendValue. The class keeps no mutable state, and
 * each wrapped error becomes a ConfigException whose message comes from
 * ConfigUtil.getErrorMessage.
 */
package DordeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlGenerator
{
    /**
     * Public string keys for callers; most values spell the constant's name in mixed case, e.g.
     * TEMP_SELECT_TABLE_TYPE holds "TempSelectTable".
     */
    public static final String TABLE_TYPE = "Table";
    public static final String JOIN_TABLE_TYPE = "JoinTable";
    public static final String TEMP_SELECT_TABLE_TYPE = "TempSelectTable";
    public static final String QUERY_TYPE = "Query";
    public static final String INSERT_SELECT_TYPE = "InsertSelect";
    public static final String UPSERT_SELECT_TYPE = "UpsertSelect";
    public static final String UPDATE_SELECT_TYPE = "UpdateSelect";
    public static final String DELETE_SELECT_TYPE = "DeleteSelect";
    public static final String ALIASED_QUERY_TYPE = "AliasedQuery";
    public static final String MS_QUERY_TYPE = "MSQuery";
    public static final String CRITERIA_TYPE = "Criteria";
    public static final String CRITERIA_Q_TYPE = "Criteriaq";
    public static final String CRITERIA_TEMP_DB_TYPE = "CriteriaTempDB";
    public static final String ORDER_BY_TYPE = "OrderBy";
    public static final String ORDER_BY_Q_TYPE = "OrderByq";
    public static final String GROUP_BY_TYPE = "GroupBy";
    public static final String GROUP_BY_Q_TYPE = "GroupByq";
    public static final String LIMIT_TYPE = "Limit";
    public static final String OFFSET_TYPE = "Offset";
    public static final String SELECT_COLUMNS_TYPE = "SelectColumns";
    public static final String PARAMETER_NAMES = "ParameterNames";
    public static final String PARAMETER_VALUES = "ParameterValues";
    public static final String PARAMETER_DATA_TYPES = "ParameterDataTypes";
    public static final String IS_JOIN = "IsJoin";
    public static final String IS_SCHEMA_ONLY = "IsSchemaOnly";
    public static final String NULL_UPDATES = "NullUpdates";
    public static final String BULK_OPERATION_COLUMNS = "BulkOperationColumns";
    public static final String TEMP_TABLE_COLUMNS = "TempTableColumns";

    /**
     * Translate the underlying source of an insert statement to sql for the configured dialect
     */
    public String formatTableName(TableSource source) throws ConfigException
    {
        // Only an InsertStatement with a nested select yields text, and that text is the dialect
        // SQL of the nested select rather than of the insert. Any other source, null included
        // since instanceof is false for null, returns null.
        if (source instanceof InsertStatement && ((InsertStatement)source).getSelect() != null)
        {
            return translateForDialect(((InsertStatement)source).getSelect());
        }
        return null;
    }

    /**
     * Same pattern as formatTableName but for an UpsertStatement: returns the dialect SQL of its
     * nested select, or null for any other source.
     */
    public String formatJoinTableName(TableSource source) throws ConfigException
    {
        if (source instanceof UpsertStatement && ((UpsertStatement)source).getSelect() != null)
        {
            return translateForDialect(((UpsertStatement)source).getSelect());
        }
        return null;
    }

    /**
     * Same pattern for an UpdateStatement: returns the dialect SQL of its nested select, or null
     * otherwise.
     */
    public String formatTempTableName(TableSource source) throws ConfigException
    {
        if (source instanceof UpdateStatement && ((UpdateStatement)source).getSelect() != null)
        {
            return translateForDialect(((UpdateStatement)source).getSelect());
        }
        return null;
    }

    /**
     * Same pattern for a DeleteStatement: returns the dialect SQL of its nested select, or null
     * otherwise.
     */
    public String formatAliasedQueryName(TableSource source) throws ConfigException
    {
        if (source instanceof DeleteStatement && ((DeleteStatement)source).getSelect() != null)
            return translateForDialect(((DeleteStatement)source).getSelect());

        return null;
    }

    /**
     * Returns the name of the nested select of an insert, delete, update or upsert statement,
     * checked in that order. Unlike the format methods, it returns an empty string rather than
     * null when none applies.
     */
    public String getSourceName(TableSource source) throws ConfigException
    {
        String sourceName = "";
        if (source instanceof InsertStatement && ((InsertStatement)source).getSelect() != null)
            sourceName = ((InsertStatement)source).getSelect().getName();
        else if (source instanceof DeleteStatement && ((DeleteStatement)source).getSelect() != null)
            sourceName = ((DeleteStatement)source).getSelect().getName();
        else if (source instanceof UpdateStatement && ((UpdateStatement)source).getSelect() != null)
            sourceName = ((UpdateStatement)source).getSelect().getName();
        else if (source instanceof UpsertStatement && ((UpsertStatement)source).getSelect() != null)
            sourceName = ((UpsertStatement)source).getSelect().getName();

        return sourceName;
    }

    /**
     * Return the sql for the given source in the configured dialect
     */
    public String toSql(TableSource source) throws ConfigException
    {
        // Any failure in the dialect translation reaches the caller as a ConfigException thrown by
        // translateForDialect.
        return translateForDialect(source);
    }

    /**
     * Normalize the given name, or return it unchanged if it cannot be parsed
     */
    public String normalizeName(String sourceName) throws ConfigException
    {
        // The text is parsed and its query re-rendered with the default provider. Any exception
        // from parsing or rendering is swallowed and the input is returned as it came, so this
        // method does not throw for bad input.
        try
        {
            Statement2  stmt = Statement2.parse(sourceName);

            return CryptoProviderFactory.createDefault().toSql(stmt.getQuery());
        }
        catch (Exception e)
        {
            return sourceName;
        }
    }

    /**
     * Return comma separated list of the selected columns, or * if there are none.
     * Supported function calls are written out whole, otherwise only their column arguments are listed.
     */
    public String getSelectColumns(FunctionRegistry functionRegistry, TableSource source) throws ConfigException
    {
        // The buffer's length doubles as the first-item test for comma placement, both here and in
        // the helper methods, which write into the same buffer.
        StringBuffer sel = new StringBuffer();

        // Only a Criteria source with a column list contributes names; every other source falls
        // through to "*".
        if (source instanceof Criteria && source.getColumns() != null)
        {
            // Names already written. The list is shared with appendFunctionColumns, so a column
            // used both directly and inside a function argument is listed once. Aggregate calls
            // written whole are not recorded here.
            List    addedCols = new ArrayList();

            for (Column col : source.getColumns())
            {
                // ValueColumn entries are skipped and add nothing to the list.
                if (col instanceof ValueColumn)
                    continue;

                if (col instanceof FunctionCall2)
                {
                    // Calls the registry reports as aggregates for this source are copied whole,
                    // e.g. SUM(price). Other calls contribute only their column arguments, so
                    // UPPER(name) adds just name.
                    if (functionRegistry.isAggregateCall(source.getName(), (FunctionCall2)col))
                    {
                        appendFunctionCall((FunctionCall2)col, sel);
                    }
                    else
                    {
                        appendFunctionColumns((FunctionCall2)col, sel, addedCols);
                    }
                }
                else
                {
                    // The check is a linear scan by name, so selected columns a, b, a produce
                    // "a,b".
                    if (!addedCols.contains(col.getName()))    // Avoid duplicate columns
                    {
                        addedCols.add(col.getName());

                        if (sel.length() > 0)
                            sel.append(",");
                        sel.append(col.getName());
                    }
                }
            }
        }
        // An empty result, including a Criteria whose only columns were ValueColumns, becomes "*",
        // so the caller always gets a usable select list.
        if (sel.length() == 0)
            sel.append("*");

        return sel.toString();
    }

    /**
     * Return the where clause for the given Criteria (if any) or blank
     */
    public String getWhereClause(TableSource source, TableMeta tableMeta, boolean encodeField) throws ConfigException
    {
        StringBuilder where = new StringBuilder();

        if (source instanceof Criteria && source.getFilter() != null)
        {
            // appendCriteria wraps every node in parentheses, so the filter a = 1 AND b = 2 comes
            // out as ((a = 1) AND (b = 2)).
            appendCriteria(source.getFilter(), where, tableMeta, source.getColumns(), encodeField);
        }

        // Remove leading and trailing parenthesis
        String s = where.toString();
        // Strips only the outermost pair, so the example above becomes (a = 1) AND (b = 2) and a
        // single filter (a = 1) becomes a = 1. Text of two characters or fewer, such as the empty
        // string when there is no filter, is left as it is.
        if (s.length() > 2)
            s = s.substring(1, s.length()-1);

        return s;
    }

    /**
     * Return the parameterized where clause for the given Criteria (if any) or blank
     */
    public String getWhereSql(TableSource source, TableMeta tableMeta) throws ConfigException
    {
        StringBuilder where = new StringBuilder();

        if (source instanceof Criteria && source.getFilter() != null)
        {
            // Unlike getWhereClause, the outer parentheses are kept. Values go to a ParameterSink
            // created for this call; the sink is not returned, so only the SQL text leaves this
            // method.
            appendCriteriaWithParams(source.getFilter(), where, ParameterSink.numbered(), source.getColumns(), tableMeta);
        }

        return where.toString();
    }

    /**
     * Return the order by clause for the given query (if any) or blank
     */
    public String getOrderByClause(TableSource source, boolean encodeField) throws ConfigException
    {
        StringBuilder orderBy = new StringBuilder();

        // The check is for SelectClause rather than Criteria, unlike the group-by, where and
        // select-list methods.
        if (source instanceof SelectClause && ((SelectClause)source).getOrderBy() != null)
        {
            int                     count = 0;
            CloneableList<FromEntry> keys = ((SelectClause)source).getOrderBy();

            for (FromEntry key : keys)
            {
                // count is tested before it is incremented, so only the first key gets no
                // separator.
                if (0 != count++)
                {
                    orderBy.append(", ");
                }
                // With encodeField the column is bracket-quoted, giving e.g. [name] DESC; without
                // it the same key gives name DESC.
                if(encodeField)
                {
                    orderBy.append("[" + key.getColumn() + "]");
                }
                else
                {
                    orderBy.append(key.getColumn());
                }
                // Any direction other than Asc, a null direction included, is written as DESC.
                orderBy.append(" " + ((key.getDirection() == SortDirection.Asc) ? "ASC" : "DESC"));
            }
        }

        return orderBy.toString();
    }

    /**
     * Return the group by clause for the given Criteria (if any) or blank
     */
    public String getGroupByClause(TableSource source, boolean encodeField) throws ConfigException
    {
        StringBuilder groupBy = new StringBuilder();

        if (source instanceof Criteria && ((Criteria)source).getGroupBy() != null)
        {
            int                     count = 0;
            CloneableList           keys = ((Criteria)source).getGroupBy();

            // The list is raw, so each entry is cast to Expression. Non-Column entries are skipped
            // without a separator, because count only advances inside the Column branch.
            for (Object parent : keys)
            {
                Expression key = (Expression)parent;
                if (key instanceof Column)
                {
                    if (0 != count++)
                        groupBy.append(", ");

                    if (encodeField)
                        groupBy.append("[" + ((Column)key).getName() + "]");
                    else
                        groupBy.append(((Column)key).getName());

                }
            }
        }

        return groupBy.toString();
    }

    /**
     * Return the limit for the given Criteria (if any) or blank
     */
    public String getLimit(TableSource source) throws ConfigException
    {
        String      cl = "";

        // The source must be both a SelectClause and a Criteria. The limit is turned to text by
        // string concatenation, so a limit of 50 becomes "50".
        if (source instanceof SelectClause && source instanceof Criteria && ((SelectClause)source).getLimit() != null)
            cl = ((SelectClause)source).getLimit()+"";

        return cl;
    }

    /**
     * Return the offset for the given Criteria (if any) or blank
     */
    public String getOffset(TableSource source) throws ConfigException
    {
        String      co = "";

        // Same two-type requirement as getLimit; an offset of 20 becomes "20", and an absent
        // offset gives an empty string.
        if (source instanceof SelectClause && source instanceof Criteria && ((SelectClause)source).getOffset() != null)
            co = ((SelectClause)source).getOffset()+"";

        return co;
    }

    /**
     * Return the list of column/parameter names with comma separators, e.g. for database function calls
     */
    public String joinNames(CloneableList nl) throws ConfigException
    {
        // Uses getName() without quoting. A null list gives an empty string, and every element is
        // cast to Column.
        String      lst = "";

        if (nl == null)
            return lst;
        for (int i = 0; i < nl.size(); ++i)
        {
            if (i > 0)
                lst += ",";
            Column ni = (Column)nl.get(i);
            lst += ni.getName();
        }
        return lst;
    }

    /**
     * Return the list of column/parameter names with comma separators, quoted for use in sql,
     * e.g. for database function calls
     */
    public String joinQuotedNames(CloneableList nl) throws ConfigException
    {
        String      lst = "";

        if (nl == null)
            return lst;
        // Uses each column's getText() instead of getName(). An empty list gives an empty string
        // from String.join.
        String[] toks = new String[nl.size()];
        for (int i = 0; i < toks.length; ++i)
        {
            Column ni = (Column)nl.get(i);
            toks[i] = ni.getText();
        }
        return String.join(",", toks);
    }

    /**
     * Return the list of column names with comma separators, quoted for use in sql,
     * e.g. for update statements
     */
    public String joinColumnNames(CloneableList nl) throws ConfigException
    {
        String      lst = "";

        if (nl == null)
            return lst;
        for (int i = 0; i < nl.size(); ++i)
        {
            if (i > 0)
                lst += ",";
            Column ni = (Column)nl.get(i);
            // Each getColumnName() is bracket-quoted, so columns id and name give [id],[name].
            lst += "[" + ni.getColumnName() + "]";
        }
        return lst;
    }

    /**
     * Return the name of the source table for the given source
     */
    public String getFromName(TableSource tableSource) throws ConfigException
    {
        // Returns the source's own name for a Criteria or any of the five statement types, and an
        // empty string for any other source or null.
        return (tableSource instanceof Criteria || tableSource instanceof InsertStatement ||
                tableSource instanceof UpsertStatement || tableSource instanceof DeleteStatement ||
                tableSource instanceof UpdateStatement || tableSource instanceof ExecStatement ? tableSource.getName() : "");
    }

    /**
     * Return a boolean string indicating if the criteria requires a sort
     */
    public String hasSort(TableSource tableSource) throws ConfigException
    {
        String sort = "false";
        if(tableSource instanceof Criteria)
        {
            // The result is the string "true" only for a Criteria with at least one sort term;
            // every other case gives the string "false".
            if(((Criteria)tableSource).getSortTerms() != null && ((Criteria)tableSource).getSortTerms().size() > 0)
                sort = "true";
        }
        return sort;
    }

    /**
     * Return the text of the sort terms with comma separators, or "false" if there is none
     */
    public String getSortText(TableSource tableSource) throws ConfigException
    {
        // Starts as "false", the same marker hasSort returns, so a source with no sort terms gives
        // that marker. When terms exist it is reset to empty and filled with each term's
        // getText(), so two terms give text1,text2.
        String sortText = "false";
        if(tableSource instanceof Criteria)
        {
            if(((Criteria)tableSource).getSortTerms() != null && ((Criteria)tableSource).getSortTerms().size() > 0)
            {
                Iterator<FromEntry> sortIter = ((Criteria)tableSource).getSortTerms().iterator();
                sortText = "";
                while(sortIter.hasNext())
                {
                    FromEntry term = sortIter.next();
                    // The separator depends on the text built so far, so a term with empty text
                    // does not add a comma before the next term.
                    if(sortText.length() > 0)
                        sortText += ",";
                    sortText += term.getText();
                }
            }
        }
        return sortText;
    }

    /**
     * Return the names of the parameter columns and of the columns without a value,
     * with comma separators.
     */
    public String getParameterColumns(TableSource tableSource) throws ConfigException
    {
        StringBuffer list = new StringBuffer(200);

        if (tableSource instanceof UpdateStatement)
        {
            Iterator keyCols = ((UpdateStatement)tableSource).getColumns().iterator();

            while(keyCols.hasNext())
            {
                Column keyCol = (Column) keyCols.next();
                boolean includeKey = false;
                // A column is listed when it is a parameter, or when it has a value whose wrapper
                // or wrapped value is null. Columns that hold a concrete value are left out.
                if(keyCol.isParameter())
                    includeKey = true;
                else if(keyCol.hasValue())
                {
                    // Precondition: for a column that has a value, the inner expression must be an
                    // ExpressionWrapper, or this cast fails.
                    ExpressionWrapper val = (ExpressionWrapper)keyCol.getInnerExpression();
                    if(val == null || val.getValue() == null)
                        includeKey = true;
                }

                if(includeKey)
                {
                    if (list.length() > 0)
                        list.append(",");
                    list.append(keyCol.getName());
                }
            }
        }
        return list.toString();
    }
    /**
     * Return the columns whose value evaluates to an empty string.
     * Format is column1,column2,etc
     */
    public String getDefaultValueColumns(TableSource tableSource) throws ConfigException
    {
        StringBuilder defCols = new StringBuilder(256);

        if (tableSource instanceof UpdateStatement)
        {
            for (Column col : ((UpdateStatement)tableSource).getColumns())
            {
                if (col.getInnerExpression() != null)
                {
                    // Each inner expression is evaluated. A null result is skipped, and a result
                    // whose string form equals the empty string marks the column.
                    SqlConstants val = col.getInnerExpression().evaluate();
                    if (null != val && "".equals(val.asString("")))
                    {
                        defCols.append(col.getName()).append(",");
                    }
                }
            }
        }

        // Each name was appended with a trailing comma, which is cut here, so a,b, becomes a,b.
        return defCols.length() > 0 ? defCols.substring(0, defCols.length() - 1) : "";
    }

    /**
     * Return a comma separated list of key columns
     */
    public String getKeyColumns(TableSource tableSource) throws ConfigException
    {
        CloneableList<String> keys = null;

        // Insert, update and upsert read keys from the statement itself, while delete reads them
        // from its nested select. Every branch still requires the nested select to be non-null.
        if (tableSource instanceof InsertStatement && ((InsertStatement)tableSource).getSelect() != null)
            keys = ((InsertStatement)tableSource).getKeys();
        else if (tableSource instanceof UpdateStatement && ((UpdateStatement)tableSource).getSelect() != null)
            keys = ((UpdateStatement)tableSource).getKeys();
        else if (tableSource instanceof UpsertStatement && ((UpsertStatement)tableSource).getSelect() != null)
            keys = ((UpsertStatement)tableSource).getKeys();
        else if (tableSource instanceof DeleteStatement && ((DeleteStatement)tableSource).getSelect() != null)
            keys = ((DeleteStatement)tableSource).getSelect().getKeys();

        if (keys != null)
        {
            StringBuilder colList = new StringBuilder();

            for (String s: keys )
            {
                if (0 < colList.length())
                    colList.append(",");
                // Keys are bracket-quoted, so keys id and code give [id],[code].
                colList.append("[" + s + "]");
            }
            return colList.toString();
        }
        return "";
    }

    /**
     * Return a comma separated list of the key columns of the underlying source
     */
    public String getSortColumns(TableSource tableSource) throws ConfigException
    {
        CloneableList<String>       keys = null;

        // Same shape as getKeyColumns, but every branch reads the keys of the nested select.
        if (tableSource instanceof InsertStatement && ((InsertStatement)tableSource).getSelect() != null)
            keys = ((InsertStatement)tableSource).getSelect().getKeys();
        else if (tableSource instanceof UpdateStatement && ((UpdateStatement)tableSource).getSelect() != null)
            keys = ((UpdateStatement)tableSource).getSelect().getKeys();
        else if (tableSource instanceof UpsertStatement && ((UpsertStatement)tableSource).getSelect() != null)
            keys = ((UpsertStatement)tableSource).getSelect().getKeys();
        else if (tableSource instanceof DeleteStatement && ((DeleteStatement)tableSource).getSelect() != null)
            keys = ((DeleteStatement)tableSource).getSelect().getKeys();

        if (keys != null)
        {
            StringBuilder colList = new StringBuilder();

            for (String s: keys)
            {
                if (0 < colList.length())
                    colList.append(",");
                colList.append("[" + s + "]");
            }
            return colList.toString();
        }
        return "";
    }

    private void appendFunctionColumns(FunctionCall2 funcCall, StringBuffer sel, List addedCols)
    {
        // Walks the arguments depth first, descending into nested calls, and adds each plain
        // column name once, so CONCAT(a, UPPER(b), a) adds a,b. Arguments that are not Columns,
        // such as constants, are ignored.
        for (Expression param : funcCall.getArguments())
        {
            if (param instanceof Column)
            {
                Column col = (Column)param;
                // Nested calls arrive as Column arguments, so they are checked first and recursed
                // into instead of being added by name.
                if (col instanceof FunctionCall2)
                {
                    appendFunctionColumns((FunctionCall2)col, sel, addedCols);
                }
                else
                {
                    if (!addedCols.contains(col.getName()))    // Avoid duplicate columns
                    {
                        addedCols.add(col.getName());

                        if (sel.length() > 0)
                            sel.append(",");
                        sel.append(col.getName());
                    }
                }
            }
        }
    }

    private void appendFunctionCall(FunctionCall2 funcCall, StringBuffer sel)
    {
        boolean                 first = true;

        if (sel.length() > 0)
            sel.append(",");
        // Writes the call's own name followed by its Column arguments; arguments that are not
        // Columns are dropped and do not clear the first flag, so no stray commas appear. Names
        // written here are not recorded for duplicate checks.
        sel.append(funcCall.getName()+"(");
        for (Expression param : funcCall.getArguments())
        {
            if (param instanceof Column)
            {
                Column col = (Column)param;
                if (!first)
                    sel.append(",");
                else
                    first = false;
                if (col instanceof FunctionCall2)
                {
                    // A nested call is rendered into its own empty buffer, so the leading comma
                    // logic at the top of this method does not fire for it, giving SUM(ROUND(x))
                    // rather than SUM(,ROUND(x)).
                    StringBuffer inner = new StringBuffer();
                    appendFunctionCall((FunctionCall2)col, inner);
                    sel.append(inner);
                }
                else
                {
                    sel.append(col.getName());
                }
            }
        }
        sel.append(")");
    }

    private void appendCriteria(Expression expr, StringBuilder where, TableMeta tableMeta, CloneableList<Column> selCol, boolean encodeField) throws ConfigException
    {
            // Recursive walk of the filter tree: a BinaryFilter becomes (left OP right), and any
            // other node is treated as a ColumnFilter.
            if (expr instanceof BinaryFilter)
            {
                BinaryFilter    filter = (BinaryFilter) expr;

                where.append("(");
                appendCriteria(filter.getLeft(), where, tableMeta, selCol, encodeField);
                where.append(" ");
                // Only Or and And add a keyword; any other operator leaves the two sides separated
                // by a single space.
                switch (filter.getOperator())
                {
                    case Or:
                        where.append("OR ");
                        break;
                    case And:
                        where.append("AND ");
                        break;
                    default:
                        break;
                }
                appendCriteria(filter.getRight(), where, tableMeta, selCol, encodeField);
                where.append(")");
            }
            else    // Assume column filter
            {
                ColumnFilter    filter = (ColumnFilter) expr;
                // The loop below checks every selected column that is not a function call. It must
                // receive a non-null selCol, and each checked column must return a non-null alias.
                // A match replaces the name, and later checks compare against the replaced name.
                // For example, a column cust_id aliased as customer turns a filter on customer
                // into one on cust_id.
                String          fieldName = filter.getFieldName();

                // Use the selected column's name where the field name matches its alias
                for (Column col : selCol)
                {
                    if (col instanceof FunctionCall2)
                    {
                        continue;
                    } else if(col.getAlias().equals(fieldName))
                    {
                        fieldName = col.getName();
                    }
                }

                where.append("(");
                // With encodeField the field is bracket-quoted, e.g. [cust_id] = 5.
                if(encodeField)
                {
                    where.append("[" + fieldName + "]");
                }
                else
                {
                    where.append(fieldName);
                }
                where.append(" ").append(filter.getOperator().getSymbol()).append(" ");

                Expression value = filter.getValue();
                // A wrapped value that holds something is rebuilt around the same reference with a
                // type taken from the table metadata. STRING is used when the column is unknown or
                // its SystemDataType property, lowercased, is "string", and NUMBER for any other
                // type. The lookup uses the alias-resolved field name, and tableMeta must be
                // non-null on this path.
                if(filter.isValueWrapper())
                {
                    ExpressionWrapper w = (ExpressionWrapper)filter.getValue();
                    if(w != null && w.getValue() != null)
                    {
                        DataType dt = DataType.STRING;
                        String cType = "string";
                        if(tableMeta.hasColumn(fieldName))
                        {
                            cType = tableMeta.getProperty(fieldName, "SystemDataType").toLowerCase();
                        }
                        if(!cType.equals("string"))
                        {
                            dt = DataType.NUMBER;
                        }
                        value = new ExpressionWrapper(dt, w.getReference());
                    }
                }

                // Wrappers are written as their text, using the rebuilt one when the branch above
                // ran. Other expressions are evaluated and written inline as literals by
                // ApiSession.toLiteral, and any failure is rethrown as ConfigException.
                if (value instanceof ExpressionWrapper)
                {
                    where.append(((ExpressionWrapper)value).getText());
                }
                else
                {
                    try
                    {
                        SqlConstants vsc = value.evaluate();
                        where.append(ApiSession.toLiteral(vsc));
                    }
                    catch(Exception e)
                    {
                        throw new ConfigException("",ConfigUtil.getErrorMessage(e),e);
                    }
                }
                where.append(")");
            }
    }

    private void appendCriteriaWithParams(Expression expr, StringBuilder where, ParameterSink ps, CloneableList<Column> selCol, TableMeta tableInfo) throws ConfigException
    {
        // Mirrors appendCriteria, but literal values are handed to the sink ps through
        // appendOperand and appendValue instead of being written inline, and the operator may be
        // absent.
        if (expr instanceof BinaryFilter)
        {
            BinaryFilter    filter = (BinaryFilter) expr;

            where.append("(");
            appendCriteriaWithParams(filter.getLeft(), where, ps, selCol, tableInfo);
            where.append(" ");
            switch (filter.getOperator())
            {
                case Or:
                    where.append("OR ");
                    break;
                case And:
                    where.append("AND ");
                    break;
                default:
                    break;
            }
            appendCriteriaWithParams(filter.getRight(), where, ps, selCol, tableInfo);
            where.append(")");
        }
        else    // Assume column filter
        {
            ColumnFilter    filter = (ColumnFilter) expr;
            // The field name comes from the operand, cast to Column, rather than from
            // getFieldName(). The null check in the loop lets a nameless operand pass without ever
            // matching an alias.
            String          fieldName = ((Column)filter.getOperand()).getName();

            // Use the selected column's name where the field name matches its alias
            for (Column col : selCol)
            {
                if (col instanceof FunctionCall2)
                {
                    continue;
                } else if(fieldName != null && fieldName.equals(col.getAlias()))
                {
                    fieldName = col.getName();
                }
            }

            // Columns missing from the metadata default to VARCHAR, which takes the plain literal
            // path in appendOperand and appendValue.
            int     colDataType = Types.VARCHAR;
            if (tableInfo.hasColumn(fieldName))
            {
                colDataType = tableInfo.getSqlType(fieldName);
            }

            where.append("(");
            appendOperand(filter, where, ps, colDataType);
            // A null or NONE operator writes only the operand, e.g. (x), with no value side.
            if (filter.getOperator() != null && filter.getOperator() != Operator.NONE)
            {
                where.append(" ").append(filter.getOperator().getSymbol()).append(" ");
                appendValue(filter, where, filter.getValue(), ps, colDataType);
            }
            where.append(")");
        }
    }

    private void appendOperand(ColumnFilter filter, StringBuilder where, ParameterSink ps, int colDataType) throws ConfigException
    {
        // There are three paths. A function-call operand is rendered by a default provider. A
        // wrapped operand is bound to the sink. Anything else is evaluated and written through
        // toLiteral with the sink.
        if (filter.getOperand() instanceof FunctionCall2)
        {
            CryptoProviderFactory cp = null;
            try {
                cp = CryptoProviderFactory.createDefault();
                // translate is called for its effect on cp, whose getSql() then supplies the text.
                // Its return value is not used here, unlike in appendValue.
                cp.translate(filter.getOperand());
            }
            catch(Exception e)
            {
                throw new ConfigException("",ConfigUtil.getErrorMessage(e),e);
            }

            String lvalue = "";
            try
            {
                lvalue = cp.getSql();
            }
            catch(Exception e)
            {
                throw new ConfigException("",ConfigUtil.getErrorMessage(e),e);
            }
            where.append(lvalue);
        }
        else if (filter.isOperandWrapper())
        {
            where.append(((ExpressionWrapper)filter.getOperand()).bind(ps));
        }
        else
        {
            SqlConstants vsc = null;
            try
            {
                vsc = filter.getOperand().evaluate();
            }
            catch(Exception e)
            {
                throw new ConfigException("",ConfigUtil.getErrorMessage(e),e);
            }

            // TIME columns are wrapped in TIME(...), and TIMESTAMP and DATE columns in
            // TIMESTAMP(...). The wrapping is skipped when the value side of the same filter is a
            // wrapper or a function call; for example, a DATE column compared with a bound
            // parameter gets the plain literal.
            if ((colDataType == Types.TIMESTAMP || colDataType == Types.TIME || colDataType == Types.DATE) && !(filter.isValueWrapper() || filter.getValue() instanceof FunctionCall2))
            {
                if (colDataType == Types.TIME)
                    where.append("TIME(" + ApiSession.toLiteral(vsc, ps) + ")");
                else
                    where.append("TIMESTAMP(" + ApiSession.toLiteral(vsc, ps) + ")");
            }
            else
            {
                where.append(ApiSession.toLiteral(vsc, ps));
            }
        }
    }

    private void appendValue(ColumnFilter filter, StringBuilder where, Expression val, ParameterSink ps, int colDataType) throws ConfigException
    {
        // Writes the right-hand side. The function-call test reads filter.getValue() while the
        // later branches use val, but the one caller passes filter.getValue(), so both refer to
        // the same expression. The text here is the return value of translate.
        if (filter.getValue() instanceof FunctionCall2)
        {
            CryptoProviderFactory cp = null;
            try {

                cp = CryptoProviderFactory.createDefault();
                where.append(cp.translate(filter.getValue()));
            }
            catch(Exception e)
            {
                throw new ConfigException("",ConfigUtil.getErrorMessage(e),e);
            }
        }
        else if (val instanceof ExpressionWrapper)
        {
            where.append(((ExpressionWrapper)val).bind(ps));
        }
        else
        {
            SqlConstants vsc = null;
            try
            {
                vsc = val.evaluate();
            }
            catch(Exception e)
            {
                throw new ConfigException("",ConfigUtil.getErrorMessage(e),e);
            }
            // Boolean columns get 1 or 0, read through asBoolean with false as the fallback. The
            // digit is appended directly rather than through the sink, so it is never
            // parameterized.
            if (colDataType == Types.BOOLEAN)
            {
                SqlConstants bvsc = null;
                try
                {
                    bvsc = new SqlConstants(DataType.BOOLEAN, vsc.asBoolean(false) ? "1" : "0");
                }
                catch(Exception e)
                {
                    throw new ConfigException("",ConfigUtil.getErrorMessage(e),e);
                }
                where.append(bvsc.asString(""));
            }
            else if ((colDataType == Types.TIMESTAMP || colDataType == Types.TIME || colDataType == Types.DATE) && !(filter.isValueWrapper() || filter.getValue() instanceof FunctionCall2))
            {
                // Date and time values are parsed from their string form and reformatted with the
                // yyyy-MM-dd HH:mm:ss pattern before going to the sink. The parse result is cast
                // to TimeMark, so it must produce one. DATE shares the TIMESTAMP wrapper, and only
                // TIME columns get TIME(...).
                Object  dt = TimeMark.parse(vsc.asString(""));
                SqlConstants dsc = null;
                try
                {
                    dsc = new SqlConstants(DataType.STRING, ((TimeMark)dt).format("yyyy-MM-dd HH:mm:ss"));
                }
                catch(Exception e)
                {
                    throw new ConfigException("",ConfigUtil.getErrorMessage(e),e);
                }
                if ((colDataType == Types.TIMESTAMP || colDataType == Types.DATE))
                    where.append("TIMESTAMP(" + ApiSession.toLiteral(dsc, ps) + ")");
                else
                    where.append("TIME(" + ApiSession.toLiteral(dsc, ps) + ")");
            }
            else
            {
                where.append(ApiSession.toLiteral(vsc, ps));
            }
        }
    }

    private String translateForDialect(TableSource src) throws ConfigException {
        try
        {
            // The dialect setting is read on every call. An absent setting selects "Sqlite", an
            // ApiContext is passed as it is, and any other value is cast to String. A value of
            // another type therefore fails here and, like any rendering error, is rethrown as
            // ConfigException.
            Object option=DriverSettings.GLOBAL.getRawValue(DriverOption.Dialect);
            if(null==option)
                return CryptoProviderFactory.forDialect("Sqlite").toSql(src);
            else if(option instanceof ApiContext)
                return CryptoProviderFactory.forDialect((ApiContext)option).toSql(src);
            else
                return CryptoProviderFactory.forDialect((String)option).toSql(src);
        }
        catch (Exception e)
        {
            throw new ConfigException("",ConfigUtil.getErrorMessage(e),e);
        }
    }
}
