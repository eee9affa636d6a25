/*
 * Turns a parsed SQL statement into named request parameters and the name of the remote API call
 * that serves it. parse is the entry point: SELECT builds a sort string, collects WHERE
 * conditions, output selectors and default values; INSERT and UPDATE copy column values; DELETE
 * copies WHERE conditions. Results build up in the filters and outputSelectors tables and are read
 * back through the getters, getAllParams and getParamValue. setMetadata must run before parse,
 * since tableMeta starts null and most steps look columns up in it. The filterApplied flag, set
 * when a WHERE condition hits a key column, changes the ItemListing call and suppresses default
 * time windows and pagination.
 */
package DordeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SqlToEbayConverter {

    /**
     * Scratch time value, overwritten by each date parse or default-window computation; it carries
     * nothing between steps.
     */
    private TimeMark dateTime	= new TimeMark();
    /**
     * Comma-separated "column:asc" or "column:desc" pairs from ORDER BY; stays empty for
     * non-SELECT statements or when no ORDER BY item maps to a known column.
     */
    private String sorts 		= "";

    /**
     * Column metadata for the target table; null until setMetadata is called.
     */
    private TableMeta tableMeta	= null;

    /**
     * One outgoing parameter: the name it is sent under, the source column (null for defaults
     * synthesized here) and its value as text.
     */
    public static class RequestParam {

        public String paramName;
        public ColumnDescriptor column;
        public String value;

        public RequestParam() {

        }

        public RequestParam(String paramName, ColumnDescriptor column, String value) {
            this.paramName = paramName;
            this.column = column;
            this.value = value;
        }
    }

    /**
     * Keyed by parameter name, mostly the output of getColumnName, so a second entry with the same
     * key replaces the first; for example, two WHERE conditions on one column leave only the later
     * value.
     */
    private Hashtable filters = new Hashtable();
    /**
     * Every entry has paramName "OutputSelector", so the keys carry a "#n" suffix to keep them
     * distinct.
     */
    private Hashtable outputSelectors = new Hashtable();
    /**
     * Starts false and becomes true once a WHERE condition on a key column is stored; nothing here
     * sets it back to false.
     */
    private boolean filterApplied = false;

    private String apiCall = "";
    /**
     * Table source of the last parsed statement; its runtime type decides prefixes in
     * getColumnName and the call chosen in resolveApiCall.
     */
    private TableSource statement = null;

    public void setMetadata(TableMeta tableMeta) {
        this.tableMeta = tableMeta;
    }

    public String getApiCall() {
        return apiCall;
    }

    public String getSortOrder() {
        return sorts;
    }

    /**
     * Returns the live table itself, so changes made by the caller alter this converter's state.
     */
    public Hashtable getFilters() {
        return filters;
    }

    public Hashtable getOutputSelectors() {
        return outputSelectors;
    }

    /**
     * Filter entries come first, then output selectors; within each group the order follows
     * Hashtable key enumeration, not insertion, so "OutputSelector#n" entries may not come out in
     * numeric order.
     */
    public ArrayList<RequestParam> getAllParams() {

        ArrayList<RequestParam> paramList = new ArrayList<RequestParam>();
        Enumeration eFilters = filters.keys();
        Enumeration eOutputSelectors = outputSelectors.keys();

        while (eFilters.hasMoreElements())
            paramList.add((RequestParam) filters.get(eFilters.nextElement()));

        while (eOutputSelectors.hasMoreElements())
            paramList.add((RequestParam) outputSelectors.get(eOutputSelectors.nextElement()));

        return paramList;
    }

    /**
     * Linear, case-insensitive search on paramName rather than on the table key; the first match
     * in getAllParams order wins, and "" is returned when nothing matches. Because all output
     * selectors share one name, only one of them can be found this way.
     */
    public String getParamValue(String paramName) {

        String result = "";
        ArrayList<RequestParam> paramList = getAllParams();

        for (RequestParam requestParam : paramList)
            if (ConfigUtil.equalsIgnoreCase(paramName, requestParam.paramName))
                return requestParam.value;

        return result;
    }

    /**
     * State is not cleared here, so parsing a second statement with the same instance merges its
     * parameters with those already collected.
     */
    public void parse(Statement2 stmt) throws ConfigException {

        StatementType command = stmt.getStatementType();
        // Stored before any branch runs because getColumnName and isSupportedOperator read this
        // field while parameters are collected.
        statement = stmt.getTableSource();

        // Each branch fills filters before the call name is resolved at the end, because for
        // ItemListing the SELECT call depends on filterApplied, which is set while WHERE is
        // scanned.
        if (command == StatementType.SELECT) {

            // 1) Build Sort Order
            sorts = buildSortOrder(stmt.getSelect());

            // 2) Add Filters and Parameters to Request's FilterList
            addSelectParams(stmt.getSelect());

        }  else if (command == StatementType.INSERT) {

            // INSERT: every listed column value becomes a parameter.
            collectInsertValues(stmt.getInsert().getColumns());

        } else if (command == StatementType.UPDATE) {

            // UPDATE: WHERE conditions go in first, then the SET values; a SET column that maps to
            // the same name as a WHERE column overwrites it.
            addWhereParams(stmt.getUpdate().getWhere(), false);
            collectInsertValues(stmt.getUpdate().getColumns());

        } else if (command == StatementType.DELETE) {

            addWhereParams(stmt.getDelete().getWhere(), false);
            // Deleting from the variations table also sends Quantity with value 0; it is keyed by
            // the literal "Quantity", while its paramName comes from getColumnName.
            if (ConfigUtil.equalsIgnoreCase (statement.getDisplayName(), "variations")) {
                RequestParam rp 	= new RequestParam();
                rp.column 			= tableMeta.getColumn("Quantity");
                rp.paramName 		= getColumnName(rp.column);
                rp.value			= "0";
                filters.put("Quantity", rp);
            }

        } else {
            // Any other statement type is rejected before an API call is resolved.
            throw DriverMessages.createException ("500", "The SQL statement '{0}' is not supported.", new Object[] {stmt.getSql()});
        }

        // Find out the API call
        apiCall = resolveApiCall(statement, statement.getDisplayName());
    }

    // INSERT and UPDATE operations
    private void collectInsertValues(CloneableList<Column> columns) throws ConfigException {

        // Each column is looked up in tableMeta by its SQL name, and its value is stored under the
        // request name from getColumnName.
        for (Column col : columns) {

            ObjectDescriptor val 		= toValue(valueOf(col));
            RequestParam rp 	= new RequestParam();
            rp.column 			= tableMeta.getColumn(col.getName());
            rp.paramName 		= getColumnName(rp.column);

            // check if data type is DATE or TIMESTAMP
            int dataType = rp.column.getDataType();
            // Date and timestamp values are re-parsed and re-formatted with
            // ApiRequestBuilder.dateFormat; null or empty values skip this step and are stored as
            // they are, so a NULL literal yields a parameter whose value is null.
            if (dataType == Types.DATE || dataType == Types.TIMESTAMP) {

                if (!ConfigUtil.isNullOrEmpty(val.name)) {
                    dateTime 	= TimeMark.parse(val.name, false, true);
                    val.name 	= dateTime.format(ApiRequestBuilder.dateFormat);
                }
            }

            rp.value = val.name;
            // A later column that maps to the same request name replaces the earlier one.
            filters.put(rp.paramName, rp);
        }
    }

    /**
     * A ConfigException passes through unchanged; any other exception is wrapped with its message
     * and cause, so callers only deal with ConfigException.
     */
    private SqlConstants valueOf(Column column) throws ConfigException {

        try {
            return column.getValue();
        } catch (ConfigException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigException("SqlToEbayConverter", e.getMessage(), e);
        }
    }

    /**
     * Maps the literal's SQL type to an ItemCollector type; other types leave the descriptor's
     * type at its default. The text comes from getString(null), and for a NULL literal both the
     * type and a null name are forced afterwards, whatever getString returned.
     */
    private ObjectDescriptor toValue(SqlConstants valueExpr) {

        ObjectDescriptor val = new ObjectDescriptor();
        SqlConstants sc = valueExpr;

        if (sc.getDataType() == DataType.STRING)
            val.type = ItemCollector.Type.STRING;
        else if (sc.getDataType() == DataType.NUMBER)
            val.type = ItemCollector.Type.NUMBER;
        else if (sc.getDataType() == DataType.BOOLEAN)
            val.type = ItemCollector.Type.BOOLEAN;

        val.name = sc.getString((String) null);

        if (sc.getDataType() == DataType.NULL) {
            val.type = ItemCollector.Type.NULL;
            val.name = null;
        }

        return val;
    }

    private void addSelectParams(SelectClause select) throws ConfigException {

        // The call name is only compared with GetOrders here. It is resolved before the WHERE
        // clause is scanned, so for ItemListing it reflects filterApplied as it stood before this
        // SELECT.
        String	tableName 		= select.getDisplayName();
        String	apiCall			= resolveApiCall (select, tableName);
        boolean bGetOrdersCall 	= ConfigUtil.equalsIgnoreCase(apiCall, "GetOrders");

        // 1) Make necessary changes to the FILTER parameters
        if (select.getFilter() != null)
            addWhereParams(select.getFilter(), bGetOrdersCall);

        // 2) Output selectors - If the call is GetOrders
        if (bGetOrdersCall)
            addOutputSelectors(select.getColumns());

        // 3) [EBAY tables ONLY] - Add TIME restriction if no given.
        if (ConfigUtil.equalsIgnoreCase (tableName, "itemlisting")) {
            // For itemlisting with no key-column filter and no start or end time bound, a
            // start-time window is added. Taking "now" as T, addDays(-100) gives StartTimeFrom = T
            // minus 100 days, and addDays(100) on the same object brings StartTimeTo back to T.
            if (!filterApplied)
                if ((!filters.containsKey("StartTimeFrom")) && (!filters.containsKey("StartTimeTo")) &&
                        (!filters.containsKey("EndTimeFrom")) && (!filters.containsKey("EndTimeTo"))) {
                    dateTime = TimeMark.now();
                    dateTime.addDays(-100);
                    filters.put("StartTimeFrom", new RequestParam("StartTimeFrom", null, dateTime.format(ApiRequestBuilder.dateFormat)));
                    dateTime.addDays(100);
                    filters.put("StartTimeTo", new RequestParam("StartTimeTo", null, dateTime.format(ApiRequestBuilder.dateFormat)));
                }
        } else if (ConfigUtil.equalsIgnoreCase (tableName, "Orders") || ConfigUtil.equalsIgnoreCase (tableName, "Transactions") || ConfigUtil.equalsIgnoreCase (tableName, "OrderShipping")
                || ConfigUtil.equalsIgnoreCase (tableName, "TransactionShipping") || ConfigUtil.equalsIgnoreCase (tableName, "OrderPayments") || ConfigUtil.equalsIgnoreCase (tableName, "TransactionPayments")) {

            // Order-related tables with no key-column filter and no NumberOfDays, ModTimeFrom or
            // CreateTime bound get the last 90 days. CreateTimeTo is formatted from "now" before
            // the object is moved back 90 days for CreateTimeFrom; reversing these steps would
            // make both values equal.
            if (!filterApplied)
                if ((!filters.containsKey("NumberOfDays")) && (!filters.containsKey("ModTimeFrom")) && (!filters.containsKey("CreateTimeFrom"))
                        && (!filters.containsKey("CreateTimeTo"))) {
                    dateTime	 = TimeMark.now();
                    filters.put("CreateTimeTo", new RequestParam("CreateTimeTo", null, dateTime.format(ApiRequestBuilder.dateFormat)));
                    dateTime.addDays(-90);
                    filters.put("CreateTimeFrom", new RequestParam("CreateTimeFrom", null, dateTime.format(ApiRequestBuilder.dateFormat)));
                }
        } else if (ConfigUtil.equalsIgnoreCase (tableName, "categories"))
            if (!filters.containsKey("LevelLimit")) {
                // An explicit LevelLimit is kept; otherwise it is 1, or 2 when a CategoryParent
                // filter is present.
                String levelLimit = "1";
                if(filters.containsKey("CategoryParent"))
                    levelLimit = "2";
                filters.put("LevelLimit", new RequestParam("LevelLimit", null, levelLimit));
            }

        // Fills every metadata column not already set. A non-required column with an other:default
        // value gets that default, except that a DetailLevel default is dropped when
        // GranularityLevel is present. A column flagged other:selectrequired that no condition
        // supplied raises an error, so each required column must appear in WHERE or already be in
        // filters.
        for (ColumnDescriptor column : tableMeta.getColumns()) {

            String colKey = getColumnName(column);
            if (filters.containsKey(colKey))
                continue;

            if (ConfigUtil.toBoolean(column.getProperty("other:selectrequired"), false) == false) {
                String val = column.getProperty("other:default");
                if (ConfigUtil.isNullOrEmpty(val) != true)
                    if (!ConfigUtil.equalsIgnoreCase(colKey, "DetailLevel"))
                        filters.put(colKey, new RequestParam(colKey, null, val));
                    else if (!filters.containsKey("GranularityLevel"))		// if there is no GranularityLevel
                        filters.put(colKey, new RequestParam(colKey, null, val));
            } else
                throw DriverMessages.createException ("500", "Paremeter [{0}] has a null value. Please provide a value other than null.",
                        new Object[] {column.getName()});
        }
    }

    /**
     * Builds the GetOrders output selectors: three fixed entries keyed #0 to #2, then one per
     * selected column that is not a pseudo column, valued with other:postname or the column name.
     * Pseudo columns are skipped and do not use up a number.
     */
    @SuppressWarnings("unchecked")
    public void addOutputSelectors (CloneableList<Column> selectColumns) throws ConfigException {

        int	selectsCount 	= 3;		//There are already 3 filters in the Output Selectors

        outputSelectors.put("OutputSelector#0", new RequestParam("OutputSelector", null, "HasMoreOrders"));
        outputSelectors.put("OutputSelector#1", new RequestParam("OutputSelector", null, "PaginationResult"));
        outputSelectors.put("OutputSelector#2", new RequestParam("OutputSelector", null, "PageNumber"));

        // Only the first select item is checked for "*"; in that case every non-pseudo metadata
        // column becomes a selector.
        if (!ConfigUtil.equalsIgnoreCase ("*", selectColumns.get(0).getName())) {

            for (Column column : selectColumns) {
                ColumnDescriptor columnDesscriptor = tableMeta.getColumn(column.getName());

                // Skip pseudo columns
                if (ConfigUtil.toBoolean(columnDesscriptor.getProperty ("ISPSEUDOCOLUMN"), false))
                    continue;

                // The counter is incremented before use, so the first column is keyed #4 and #3
                // stays unused; for example, SELECT A, B yields keys #4 and #5.
                selectsCount	+= 1;
                String columnName 	= ConfigUtil.isNullOrEmpty(columnDesscriptor.getProperty("other:postname")) ? column.getName() : columnDesscriptor.getProperty("other:postname");
                RequestParam rp 	= new RequestParam();
                rp.column 			= columnDesscriptor;
                rp.paramName 		= "OutputSelector";
                rp.value 			= columnName;
                outputSelectors.put("OutputSelector#" + selectsCount, rp);

            }
        } else  // No specific column is given
            for (ColumnDescriptor columnDesscriptor: tableMeta.getColumns()) {

                // Skip pseudo columns
                if (ConfigUtil.toBoolean(columnDesscriptor.getProperty ("ISPSEUDOCOLUMN"), false))
                    continue;

                selectsCount	+= 1;
                String columnName = ConfigUtil.isNullOrEmpty(columnDesscriptor.getProperty("other:postname")) ? columnDesscriptor.getName() : columnDesscriptor.getProperty("other:postname");
                RequestParam rp 	= new RequestParam();
                rp.column 			= columnDesscriptor;
                rp.paramName 		= "OutputSelector";
                rp.value 			= columnName;
                outputSelectors.put("OutputSelector#" + selectsCount, rp);
            }
    }

    /**
     * Keeps only ORDER BY items that are plain column references known to tableMeta, using the
     * metadata name rather than a post name; for example, ORDER BY Title ASC, Price DESC yields
     * "Title:asc,Price:desc".
     */
    private String buildSortOrder(SelectClause select) throws ConfigException {

        String result = "";
        CloneableList<FromEntry> froms = select.getOrderBy();

        for (FromEntry from : froms) {

            Expression expr = from.getExpression();
            if (expr instanceof NamedColumn) {

                NamedColumn aexpr = (NamedColumn) expr;
                ColumnDescriptor col = null;
                // An unknown name makes getColumn throw; the exception is swallowed, col stays
                // null, and the item is skipped.
                try	{		// If the value portion is not a Column in the TableMeta Table, thows excception; hence, we should ignore it here.
                    col = tableMeta.getColumn(aexpr.getName());
                } catch (RuntimeException e) {

                }

                if (col != null) {

                    String columnName = col.getName();
                    String order = "";
                    // Any direction other than Asc is written as desc.
                    order = (from.getDirection() == SortDirection.Asc) ? "asc" : "desc";
                    result += (result.length() == 0) ? columnName + ":" + order : "," + columnName + ":" + order;
                }
            } else
                continue; // do nothing on this expression
        }

        return result;
    }

    /**
     * Walks the WHERE tree recursively. Only AND nodes are descended, so an OR node drops its
     * whole subtree without an error. Leaf column conditions with a supported operator become
     * filter parameters, and any other expression type is ignored.
     */
    private void addWhereParams(Expression where, boolean bGetOrdersCall) throws ConfigException {

        if (where instanceof BinaryFilter) {

            BinaryFilter filter = (BinaryFilter) where;
            if (filter.getOperator() != LogicalOperator.And)
                return;
            addWhereParams(filter.getLeft(), bGetOrdersCall);
            addWhereParams(filter.getRight(), bGetOrdersCall);

        } else if (where instanceof ColumnFilter) {

            ColumnFilter cf 	= (ColumnFilter) where;
            Operator op 		= cf.getOperator();

            // 1) Check if the Operator is supported.
            if (!isSupportedOperator(op))
                return;

            // 2) Extract the filter value
            ObjectDescriptor leftObj 	= new ObjectDescriptor();
            ObjectDescriptor rightObj 	= new ObjectDescriptor();
            // extractOperands fills the left side with the column (descriptor in value, name in
            // name) and the right side with the literal text; a false result skips this condition.
            if (!ItemCollector.extractOperands(cf, leftObj, rightObj, tableMeta, op, ""))
                return;

            if (rightObj != null) {

                RequestParam rp	= new RequestParam();
                rp.column 		= leftObj.value;
                rp.paramName 	= leftObj.name;
                rp.value 		= rightObj.name;

                // check if data type is DATE or TIMESTAMP
                int dataType	= leftObj.value.getDataType();
                // Date and timestamp values are re-parsed and re-formatted with
                // ApiRequestBuilder.dateFormat; unlike the INSERT path, there is no empty-value
                // check here.
                if ((dataType == Types.TIMESTAMP) || (dataType == Types.DATE)) {

                    dateTime = TimeMark.parse(rightObj.name, false, true);
                    rp.value = dateTime.format( ApiRequestBuilder.dateFormat);
                }

                // 3) Parse special parameters for GetOrders call
                if (bGetOrdersCall) {
                    // For OrderId with IN, the list items are appended to the existing value, the
                    // first without a separator and the rest after commas: items A, B, C add
                    // "A,B,C".
                    if (op == Operator.IN && ConfigUtil.equalsIgnoreCase (rp.paramName, "OrderId")) {

                        List<String> elements = rightObj.getItems();
                        for (int i=0; i < elements.size(); i++) {
                            if (i == 0)			// The first element
                                rp.value += elements.get(0);
                            else
                                rp.value += "," + elements.get(i);
                        }

                    } else if (ConfigUtil.equalsIgnoreCase (rp.paramName, "OrderStatus")) {
                        // OrderStatus, and OrderRole below, are matched case-insensitively and
                        // rewritten to their capitalised form ("all" becomes "All"); any other
                        // value raises an error instead of being sent.
                        if (ConfigUtil.equalsIgnoreCase (rp.value, "active"))
                            rp.value = "Active";
                        else if (ConfigUtil.equalsIgnoreCase (rp.value, "all"))
                            rp.value = "All";
                        else if (ConfigUtil.equalsIgnoreCase (rp.value, "cancelled"))
                            rp.value = "Cancelled";
                        else if (ConfigUtil.equalsIgnoreCase (rp.value, "completed"))
                            rp.value = "Completed";
                        else if (ConfigUtil.equalsIgnoreCase (rp.value, "inactive"))
                            rp.value = "Inactive";
                        else
                            throw DriverMessages.createException ("500",
                                    "The value specified for OrderStatus is not valid. Applicable Values: Active, All, Cancelled, Completed, Inactive.", new Object[] {});
                    } else if (ConfigUtil.equalsIgnoreCase (rp.paramName, "OrderRole")) {

                        //OrderRole Applicable values: Buyer, Seller
                        if (ConfigUtil.equalsIgnoreCase (rp.value, "buyer"))
                            rp.value = "Buyer";
                        else if (ConfigUtil.equalsIgnoreCase (rp.value, "seller"))
                            rp.value = "Seller";
                        else
                            throw DriverMessages.createException ("500", "The value specified for OrderRole is not valid. Applicable Values: Buyer, Seller.", new Object[] {});
                    }

                }

                // The name from extractOperands is replaced by the request name only now, after
                // the GetOrders checks above have compared it.
                rp.paramName 	= getColumnName(rp.column);
                // Only columns marked as filters or pseudo columns are sent; other conditions are
                // dropped but can still set filterApplied below.
                if (isFilterColumn(rp.column))
                    filters.put(rp.paramName, rp);
                if (filterApplied == false)
                    filterApplied = rp.column.isKeyColumn();
            }
        }
    }

    /**
     * Comparison operators, EQUAL, NOT_EQUAL and LIKE are accepted for any table. IN is accepted
     * only when the current statement's table resolves to GetOrders, and every other operator is
     * rejected, so the condition is silently skipped.
     */
    private boolean isSupportedOperator(Operator op) throws ConfigException {

        if (op == Operator.BIGGER || op == Operator.SMALLER || op == Operator.BIGGER_EQUAL || op == Operator.SMALLER_EQUAL || op == Operator.EQUAL
                || op == Operator.NOT_EQUAL || op == Operator.LIKE)
            return true;
        else {
            // Re-resolves the call from the stored statement, which requires parse to have set it;
            // an unsupported table throws here.
            String apiCall 	= resolveApiCall(statement, statement.getDisplayName());

            // If not GetOrders call, any operator coming here is not supported.
            if (ConfigUtil.equalsIgnoreCase (apiCall, "GetOrders")) {
                if (op == Operator.IN)
                    return true;
            } else
                return false;

        }

        return false;
    }

    /**
     * Maps the table name, case-insensitively, to a call name and throws for unknown tables. For
     * ItemListing and ItemVariations the statement type picks the call, and the order tables map
     * to GetOrders only for SELECT, so other statements on them raise the unsupported-table error.
     */
    private String resolveApiCall(TableSource statement, String tableName) throws ConfigException {

        if (ConfigUtil.equalsIgnoreCase (tableName, "EbayDetails"))
            return "GeteBayDetails";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "GetReport"))
            return "downloadFile";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "HighestBidder"))
            return "GetAllBidders";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "ItemListing")) {
            // A SELECT uses GetItem once a key-column filter was seen, otherwise GetSellerList;
            // any statement that is not SELECT, INSERT or UPDATE, such as DELETE, maps to EndItem.
            if (statement instanceof SelectClause)
                return (filterApplied) ? "GetItem" : "GetSellerList";
            else if (statement instanceof InsertStatement)
                return "AddItem";
            else if (statement instanceof UpdateStatement)
                return "ReviseItem";
            else
                return "EndItem";
        } else if (ConfigUtil.equalsIgnoreCase (tableName, "ItemShipping"))
            return "GetItemShipping";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "ItemTransactions"))
            return "GetItemTransactions";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "MostWatchedItems"))
            return "getMostWatchedItems";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "ShippingCarriers") || ConfigUtil.equalsIgnoreCase (tableName, "ShippingServices") || ConfigUtil.equalsIgnoreCase (tableName, "Currencies")
                || ConfigUtil.equalsIgnoreCase (tableName, "Countries") || ConfigUtil.equalsIgnoreCase (tableName, "ShippingLocations") || ConfigUtil.equalsIgnoreCase (tableName, "ShippingCategories")
                || ConfigUtil.equalsIgnoreCase (tableName, "Sites"))
            return "GeteBayDetails";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "TopSellingProducts"))
            return "getTopSellingProducts";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "Bidders"))
            return "GetAllBidders";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "Categories"))
            return "GetCategories";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "CategoryFeatures"))
            return "GetCategoryFeatures";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "CompleteSale"))
            return "CompleteSale";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "CreateReport"))
            return "startDownloadJob";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "DSRSummary"))
            return "getDSRSummary";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "JobStatus"))
            return "getJobStatus";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "AddItem"))
            return "AddItem";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "ItemCompatibilityList") || ConfigUtil.equalsIgnoreCase (tableName, "ItemSpecifics"))
            return "GetItem";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "CategorySpecifics"))
            return "GetCategorySpecifics";
        else if (ConfigUtil.equalsIgnoreCase (tableName, "ItemVariations")) {
            // Any statement other than SELECT on ItemVariations maps to ReviseItem.
            if (statement instanceof SelectClause)
                return "GetItem";
            else
                return "ReviseItem";
        } else if ((ConfigUtil.equalsIgnoreCase (tableName, "Orders") || ConfigUtil.equalsIgnoreCase (tableName, "Transactions") || ConfigUtil.equalsIgnoreCase (tableName, "OrderShipping")
                || ConfigUtil.equalsIgnoreCase (tableName, "TransactionShipping") || ConfigUtil.equalsIgnoreCase (tableName, "OrderPayments") || ConfigUtil.equalsIgnoreCase (tableName, "TransactionPayments"))
                && statement instanceof SelectClause)
            return "GetOrders";
        else
            throw DriverMessages.createException ("500", "The table '{0}' is not supported", new Object[] {tableName});
    }

    /**
     * Precedence is other:postname, then other:xpath, then the metadata name. "Item/" is prefixed
     * for UPDATE statements, and for columns of the variations table unless the statement is a
     * Criteria. For example, a column Price with neither property, in an UPDATE, becomes
     * "Item/Price". The result depends on the stored statement, so it can differ before and after
     * parse.
     */
    public String getColumnName(ColumnDescriptor columnDesc) {

        String colName	= columnDesc.getName();
        String postName	= columnDesc.getProperty("other:postname");
        String xpath	= columnDesc.getProperty("other:xpath");

        if (ConfigUtil.isNullOrEmpty(postName) == false)
            colName = postName;
        else if (ConfigUtil.isNullOrEmpty(xpath) == false)
            colName = xpath;

        if (statement instanceof UpdateStatement ||
                (ConfigUtil.equalsIgnoreCase (columnDesc.getTableName(), "variations") && !(statement instanceof Criteria)))
            colName = "Item/" + colName;

        return colName;
    }

    /**
     * True when either property parses as true; any exception during the lookup is treated as
     * false.
     */
    public boolean isFilterColumn(ColumnDescriptor columnDesc) {

        try {
            if (ConfigUtil.toBoolean (columnDesc.getProperty("other:isFilter"), false) || ConfigUtil.toBoolean (columnDesc.getProperty ("ISPSEUDOCOLUMN"), false))
                return true;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Only acts when no key-column filter was seen. Entries here overwrite filters with the same
     * keys.
     */
    public void addPagination(String tableName, String pageNumber) {

        if (!filterApplied) {
            String rowCountCol 	= null;
            String pageNumCol 	= null;

            // Paged tables get 100 entries per page plus the given page number.
            if (ConfigUtil.equalsIgnoreCase (tableName, "ItemListing") || ConfigUtil.equalsIgnoreCase (tableName, "ItemTransactions") || ConfigUtil.equalsIgnoreCase (tableName, "Orders") || ConfigUtil.equalsIgnoreCase (tableName, "OrderPayments")
                    || ConfigUtil.equalsIgnoreCase (tableName, "OrderShipping") || ConfigUtil.equalsIgnoreCase (tableName, "Transactions") || ConfigUtil.equalsIgnoreCase (tableName, "TransactionPayments")
                    || ConfigUtil.equalsIgnoreCase (tableName, "TransactionShipping")) {
                rowCountCol = "Pagination/EntriesPerPage";
                pageNumCol 	= "Pagination/PageNumber";
            } else if (ConfigUtil.equalsIgnoreCase (tableName, "MostWatchedItems") || ConfigUtil.equalsIgnoreCase (tableName, "TopSellingProducts"))
                rowCountCol = "maxResults";

            // For MostWatchedItems and TopSellingProducts only maxResults is set, to 100; other
            // tables get no pagination parameters.
            if (rowCountCol != null)
                filters.put(rowCountCol, new RequestParam(rowCountCol, null, "100"));
            if (pageNumCol != null)
                filters.put(pageNumCol, new RequestParam(pageNumCol, null, pageNumber));
        }
    }

}
