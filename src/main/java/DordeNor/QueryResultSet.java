/*
 * Provides a cursor over query rows held as lists of ConfigSource, in which each column value is
 * located through a column map and converted by a per-column reader. Rows arrive in batches: next
 * moves within the current list and, at its end, advanceBatch either replays a batch kept in the
 * RowCache or pulls the next list from the ResultSource. rowOffset accumulates earlier batch sizes
 * so getRowIndex stays absolute. Binary columns served as streams are opened on demand, one at a
 * time. Setters such as setIncludeTable and setRows must run before initialize, which reads them.
 */
package DordeNor;

import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class QueryResultSet extends BaseResultSet implements RecordListener, StreamReader {

    /**
     * Marks a column whose value is read by name from the bookmark row instead of from the current
     * row.
     */
    public static final int SPECIAL_INDEX = -2 ;

    private List<ConfigSource> rows;
    private ResultSource rowSource;
    private ColumnInfo[] columnMap;
    private ResultColumn[] columns;
    private ValueReader[] columnReaders;
    /**
     * -1 means no update count.
     */
    private int updateCount = -1;
    /**
     * Total rows in the batches before the current one; added to rowIndex to give the absolute
     * position.
     */
    private int rowOffset = 0;
    /**
     * Position within the current batch; -1 means before the first row, and getValue refuses to
     * read there.
     */
    protected int rowIndex = -1;

    /**
     * Created only by initialize when includeTable is set; holds each batch together with its
     * column map so batches can be replayed.
     */
    private RowCache cache;

    /**
     * Which cached batch is current; advanceBatch increments it before looking the batch up.
     */
    private int batchIndex = 0;

    protected List<RecordListener> listeners = new ArrayList<RecordListener>();

    private boolean preserveOrder;
    private boolean useTableName;

    private InputStream stream;
    /**
     * Absolute row and column of the stream in the stream field; -1 when none is open.
     */
    private int streamRowIndex;
    private int streamColumn;
    private Object[] streamData;
    private boolean includeTable;
    private boolean qualifyNames = false;
    private ConfigSource bookmark;
    private boolean closed = false;

    private LogSink2 log;

    public QueryResultSet() {
    }

    public QueryResultSet(List<ConfigSource> rows, TableSource connection, ExecutionContext context, AbstractQueryStatement statement) throws Exception {
        // The delegated constructor builds the column metadata and readers; the column map needs
        // the first row's column indexes, so it is built only after rows are assigned.
        this(connection, context, statement);

        this.rows = rows;
        this.updateCount = -1;
        this.preserveOrder = false;
        this.useTableName = true;

        buildColumnMap();
        columns = buildColumnMeta();
        columnReaders = buildReaders();
    }

    public QueryResultSet(TableSource connection, ExecutionContext context, AbstractQueryStatement statement) throws Exception {
        super(connection, context, statement);

        streamRowIndex = -1;
        streamColumn = -1;

        columns = buildColumnMeta();
        columnReaders = buildReaders();
    }

    /**
     * Builds the column map from the current rows. With a connection and includeTable set, it
     * seeds the cache with this first batch as entry 0, which isEof later rewinds to.
     */
    public void initialize() throws Exception {
        buildColumnMap();

        if (connection != null) {
            if (includeTable) {
                cache = new RowCache();
                cache.add(new CachedRows(columnMap, rows));
            }
            
            log = connection.getLogger();
        }
    }

    public void setRows(List<ConfigSource> rows) {
        this.rows = rows;
    }

    public void setRowSource(ResultSource source) {
        this.rowSource = source;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public void setIncludeTable(boolean includeTable) {
        this.includeTable = includeTable;
    }

    public void setPreserveOrder(boolean preserveOrder) {
        this.preserveOrder = preserveOrder;
    }

    public void setUseTableName(boolean useFullColumnName) {
        this.useTableName = useFullColumnName;
    }

    public void setQualifyNames(boolean qualifyNames) {
        this.qualifyNames = qualifyNames;
    }

    public void setBookmark(ConfigSource bookmark) {
        this.bookmark = bookmark;
    }

    ResultSource getRowSource() {
        return rowSource;
    }

    @Override
    public void addListener(RecordListener listener) {
        // Null and already-registered listeners are ignored, so each listener is notified once per
        // event.
        if (listener == null) {
            return;
        }

        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    @Override
    public boolean previous() throws Exception {
        if (rows == null) {
            return false;
        }

        // Steps back only within the current batch and never below row 0, so it cannot cross into
        // an earlier batch.
        if (rowIndex > 0) {
            rowIndex--;
            return true;
        }

        return false;
    }

    @Override
    public boolean next() throws Exception {
        if(log != null) {
            int count = (rows == null ? 0 : rows.size());
            // Logs the 1-based position within the current batch, e.g. "3 of 5" when rowIndex is
            // 2.
            log.log(6, "", "QueryRS.Cursor: " + (rowIndex+1) + " of " + count);
        }

        if (rows == null) {
            return false;
        }

        // With 5 rows, rowIndex 3 moves to 4; at rowIndex 4 the next batch is requested instead.
        if (rowIndex < rows.size() - 1) {
            rowIndex++;
            return true;
        } else {
            return advanceBatch();
        }
    }

    @Override
    public boolean absolute(int index) throws Exception {
        // When cached batches remain, -1 rewinds to the first cached batch through isEof instead
        // of resetting the counters here.
        if (cache != null && index == -1 && cache.remaining() > 0) {
            return isEof();
        }

        // Without a cache, rewinding is possible only while still in the first batch; past it, -1
        // returns false.
        if (index == -1) {
            if (batchIndex > 0) {
                return false;
            } else {
                batchIndex = 0;
                rowOffset = 0;
                rowIndex = -1;
            }
        }

        // index is absolute, so the batch start is subtracted: with rowOffset 100, index 103
        // selects rowIndex 3, and -1 after a reset gives index2 -1, the before-first position.
        int index2 = index - rowOffset;
        if (index2 < -1 || index2 >= rows.size()) {
            throw new ConfigException("QueryResultSet", Messages.format("Index out of range: The index must be between 1 and {0}.", rows.size()));
        }

        rowIndex = index2;
        return true;
    }

    /**
     * Drops all batch state and any open stream, then resets the row source so it can be read
     * again.
     */
    @Override
    public void close() throws Exception {
        columnMap = null;
        rows = null;
        rowIndex = -1;
        rowOffset = 0;
        cache = null;
        batchIndex = 0;
        updateCount = -1;
        closed = true;

        closeStream();

        if (rowSource != null) {
            rowSource.reset();
        }

        super.close();
    }

    @Override
    public int getRowIndex() throws ConfigException {
        // Zero-based absolute position, e.g. rowOffset 50 plus rowIndex 2 gives 52.
        return (rowOffset + rowIndex);
    }

    @Override
    public BaseResultSet copy() throws Exception {
        // The copy starts empty and receives its state from copyTo.
        QueryResultSet rs = new QueryResultSet();

        copyTo(rs);
        return rs;
    }

    @Override
    public int getUpdateCount() throws Exception {
        return updateCount;
    }

    @Override
    public void notifyValue(Object value) throws Exception {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).notifyValue(value);
        }
    }

    @Override
    public void notifyEvent(ValueListener event) throws Exception {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).notifyEvent(event);
        }
    }

    @Override
    public boolean accepts(int index) throws Exception {
        // Accepts -1 up to one less than the current batch size, and moves the cursor there when
        // it accepts.
        if (index < -1) {
            return false;
        }

        if (index >= nextInt()) {
            return false;
        }

        rowIndex = index;
        return true;
    }

    @Override
    public void skip(int count) throws Exception {
        // Without a cache this does nothing.
        if (cache != null) {
            cache.skip(count);
        }
    }

    @Override
    public int peekInt() throws Exception {
        if (cache != null) {
            return cache.size();
        }

        return 0;
    }

    @Override
    public int nextInt() throws Exception {
        if (rows != null) {
            return rows.size();
        }

        return 0;
    }

    @Override
    public boolean isEof() throws Exception {
        // Rewinds to the first cached batch when the cache position is 0, restoring that batch's
        // column map and rows and placing the cursor before its first row; it returns true only
        // when it rewinds.
        if (cache != null && cache.position() == 0) {
            CachedRows set = (CachedRows) cache.get(0);

            columnMap = set.columns;
            rows = set.rows;

            batchIndex = 0;
            rowOffset = 0;
            rowIndex = -1;

            return true;
        }

        return false;
    }

    @Override
    public boolean isReady() throws Exception {
        // Moves to the next batch and reports whether one was found.
        return advanceBatch();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    public ConfigSource getCurrentRow() {
        // Null when no rows are loaded or the cursor is before the first row.
        if (rows == null) {
            return null;
        }

        if (rowIndex == -1) {
            return null;
        }

        return rows.get(rowIndex);
    }

    @Override
    protected void copyTo(BaseResultSet target) {
        QueryResultSet rs = (QueryResultSet) target;

        rs.updateCount = updateCount;
        // The row list is copied into a new list, so when advanceBatch clears one instance's list
        // the other is left intact; the column arrays, readers and cache are shared.
        rs.rows = new ArrayList<ConfigSource>();
        rs.rows.addAll(rows);
        rs.columnMap = columnMap;
        rs.columns = columns;
        rs.columnReaders = columnReaders;
        rs.rowIndex = rowIndex;
        rs.rowOffset = rowOffset;
        rs.cache = cache;
        rs.batchIndex = batchIndex;

        super.copyTo(target);
    }

    @Override
    protected Object getValue(int columnIndex, int type, int scale) throws Exception {
        // next or absolute must position the cursor before any value can be read.
        if (rowIndex == -1) {
            throw new ConfigException("CBaseResultSet", Messages.format("You must iterate through the result set and check for the next row before reading from it."));
        }

        ResultColumn column = columns[columnIndex];

        if (column == null || rows == null) {
            return null;
        }

        ColumnInfo info = columnMap[columnIndex];
        int index = info.index;
        String value = null;

        // Bookmark columns are resolved by name from the bookmark row, before the current row is
        // consulted.
        if (SPECIAL_INDEX == index) {
            return bookmark.getValue(info.source);
        }

        ConfigSource row = rows.get(rowIndex);
        if (row == null) {
            return null;
        }

        // A non-negative index reads that slot of the row's value vector, leaving value null when
        // the vector is shorter; a name lookup is done only for rows without column indexes.
        if (index > -1) {
            Vector v = row.getValues();

            if (v.size() > index) {
                value = (String) v.get(index);
            }
        } else if (!row.hasColumnIndexes()) {
            value = row.getValue(info.source);
        }

        // A function column is computed from the whole row. If the function's type equals the
        // requested type, its result is returned unconverted; otherwise it is formatted to a
        // string and passed through the column reader like any other value.
        if (column.function != null && column.hasFunction) {
            try {
                int type2 = -99;

                if (column.function.getType() != -99) {
                    type2 = column.function.getType();
                }


                Object result = column.function.convert(row);

                // Without a declared function type, type2 stays -99 and matches only a request for
                // type -99.
                if (type2 == type) {
                    return result;
                } else {
                    value = valueFormatter.format(result);
                }
            } catch (Exception e) {
                throw new ConfigException("", ApplicationException.messageOf(e), e);
            }
        } else if (column.qualifier != null && column.hasQualifier) {
            value = column.qualifier.getString((String) null);
        }

        ColumnDescriptor column2 = column.getMeta();

        // binary columns backed by a stream are opened on demand
        if ((type == -2 || type == -3 || type == -4) && (column2.getDataType() == -2 || column2.getDataType() == -3)
            && column2.getValueKind() == 3) {
            StreamProvider webOp = (statement == null ? null : statement.getBinaryOperation());

            if(webOp != null) {
                return openStream(webOp, column2, columnIndex, value);
            }
        }

        try {
            return columnReaders[columnIndex].read(value, type, scale);
        } catch (Exception e) {
            String str = "Error obtaining value for column '" + column2.getColumnName() + "': " + ConfigUtil.describe(e);

            // For types isIgnoredType accepts, a conversion failure is logged and yields null; for
            // any other type it is thrown.
            if (isIgnoredType(type)) {
                if (log != null) {
                    log.log(0, "", str);
                }

                return null;
            } else {
                throw new ConfigException("", str, e);
            }
        }
    }

    List<ConfigSource> getRowsList() {
        return rows;
    }

    void setRowsList(List<ConfigSource> rows) {
        this.rows = rows;
    }

    @Override
    public int getRowCount() {
        return (rows == null ? 0 : rows.size());
    }

    /**
     * Builds one reader per select column, in select order: DATE, TIME and TIMESTAMP columns get a
     * DateTimeValue reader and all others a TypedValueReader. With no select or no columns the
     * array is empty.
     */
    private ValueReader[] buildReaders() throws Exception {
        ValueReader[] readers = null;

        if (select != null) {
            CloneableList columns = select.getColumns();

            if (columns.size() > 0) {
                readers = new ValueReader[columns.size()];

                for (int i = 0; i < readers.length; i++) {
                    Column column = (Column) columns.get(i);
                    ColumnDescriptor meta = column.getResultColumn().getMeta();
                    ValueReader reader = null;

                    switch (meta.getDataType()) {
                        case Types.DATE:
                        case Types.TIME:
                        case Types.TIMESTAMP:
                            {
                                reader = DateTimeValue.create(connection, meta);
                                break;
                            }

                        default:
                            {
                                reader = TypedValueReader.create(connection, meta);
                                break;
                            }
                    }

                    readers[i] = reader;
                }
            }
        }

        return (readers == null ? new ValueReader[0] : readers);
    }

    /**
     * Returns an array parallel to the select's columns, so one index addresses the same column
     * here, in columnReaders and in columnMap.
     */
    private ResultColumn[] buildColumnMeta() {
        if (select == null) {
            return new ResultColumn[]{};
        }

        CloneableList columns = select.getColumns();
        ResultColumn[] metaColumns = new ResultColumn[columns.size()];

        for (int i = 0; i < metaColumns.length; i++) {
            metaColumns[i] = ((Column) columns.get(i)).getResultColumn();
        }

        return metaColumns;
    }

    /**
     * Decides for each select column how getValue finds its value. Column indexes are taken from
     * the first row only, so every row in a batch is read with that layout.
     */
    protected void buildColumnMap() throws ConfigException {
        HashMap names = null;

        if (rows != null && rows.size() > 0 && rows.get(0).hasColumnIndexes()) {
            names = rows.get(0).getColumnIndexes();
        }

        if (select == null) {
            columnMap = new ColumnInfo[]{};
            return;
        }

        columnMap = new ColumnInfo[select.getColumns().size()];

        for (int i = 0; i < select.getColumns().size(); i++) {
            ColumnInfo field = new ColumnInfo();
            ResultColumn column = select.getColumns().get(i).getResultColumn();

            // A column with a source name is read from the bookmark, keyed by the column's name.
            if (!ConfigUtil.isBlank(column.sourceName)) {
                field.index = SPECIAL_INDEX;
                field.source = column.name;
            } else if (names != null && column.name != null) {
                String normalizedName;

                // The lookup key is lowercased and, when names are qualified (but not when order
                // is preserved or the column has a function), prefixed with the table name or
                // alias: table "Orders" and column "Id" give "orders.id".
                if (!preserveOrder && qualifyNames && column.function == null) {
                    String tableName = useTableName
                            ? column.getMeta().getTableName()
                            : column.getMeta().getTableAlias();
                    normalizedName = (tableName + "." + column.name).toLowerCase();
                } else {
                    normalizedName = column.name.toLowerCase();
                }

                Object index = null;

                // Tries the normalized key first, then the unaltered column name; a miss leaves
                // index -1, and source stays null in this branch.
                if (names.containsKey(normalizedName)) {
                    index = names.get(normalizedName);
                } else if (names.containsKey(column.name)) {
                    index = names.get(column.name);
                }

                if (index != null) {
                    field.index = (Integer) index;
                } else {
                    field.index = -1;
                }
            } else {
                // Rows without column indexes are read by name, so the source becomes the column
                // name, qualified with the column's alias or else the select table's alias.
                field.index = -1;

                String columnName = column.name;

                if (qualifyNames) {
                    String tableName = column.getMeta().getTableAlias();

                    if (tableName == null) {
                        SqlSource table = select.getTable();

                        if (table != null) {
                            tableName = ((table.getAlias()));
                        }
                    }

                    columnName = tableName + "." + columnName;
                }

                if (columnName != null) {
                    if (column != null) {
                        field.source = columnName;
                    }
                }
            }

            columnMap[i] = field;
        }
    }


    /**
     * Moves to the next batch and leaves the cursor on its first row (rowIndex 0), since next has
     * already consumed the move. E.g. after a 50-row batch at rowIndex 49, next lands on rowIndex
     * 0 with rowOffset 50, so getRowIndex gives 50.
     */
    private boolean advanceBatch() throws Exception {
        batchIndex++;

        // Replay: while cached batches remain, the next one is restored instead of fetching.
        if (cache != null && batchIndex < cache.remaining()) {
            CachedRows set = (CachedRows) cache.get(batchIndex);

            rowOffset += (rows == null ? 0 : rows.size());
            columnMap = set.columns;
            rows = set.rows;

            rowIndex = 0;
            return true;
        }

        // The size is taken before the list is cleared, because it feeds rowOffset afterwards.
        int count0 = (rows == null ? 0 : rows.size());

        // Only cleared without a cache, because a cached entry holds this same list.
        if (rows != null && cache == null) {
            rows.clear();
        }

        List<ConfigSource> rows2 = fetchRows();

        // When the source is exhausted, the rows become an empty list and false is returned.
        if (rows2 == null) {
            rows = new ArrayList<ConfigSource>();
            rowIndex = 0;
            return false;
        } else if (rows2.size() == 0) {
            if (cache == null) {
                rowOffset += count0;
            }
            return advanceBatch();
        }

        rowOffset += count0;
        rows = rows2;
        // Each new batch may carry a different column layout, so the map is rebuilt from its first
        // row before the batch is cached.
        buildColumnMap();
        rowIndex = 0;

        if (cache != null) {
            cache.add(new CachedRows(columnMap, rows));
        }

        return true;
    }

    private List<ConfigSource> fetchRows() throws ConfigException {
        // Null means no more rows: either there is no source or the source reports none left.
        if (rowSource == null) {
            return null;
        }

        try {
            if (!rowSource.hasMore()) {
                return null;
            }

            List<ConfigSource> rows = rowSource.getRecords();

            // Each listener gets this result set registered on it, so its values and events come
            // back through notifyValue and notifyEvent and are forwarded to every listener.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).addListener(this);
            }

            return rows;
        } catch (Exception e) {
            if (log != null) {
                log.logError(0, "", e);
            }

            throw new ConfigException("", ApplicationException.messageOf(e), e);
        }
    }

    /**
     * Only one stream is kept open. Reading the same absolute row and column again while its
     * stream is open throws, because the data was already handed out; reading any other cell
     * closes the previous stream first.
     */
    private Object openStream(StreamProvider webOp, ColumnDescriptor meta, int colIndex, String value) throws Exception {
        InputStream stream = null;

        if (this.stream != null) {
            if (streamRowIndex == getRowIndex() && streamColumn == colIndex) {
                throw new ConfigException("QueryResultSet", Messages.format("The data has been accessed and is not available for this column or parameter."));
            }

            closeStream();
        }

        ConfigSource requestParams = RowSetFactory.createRowSet();
        // The column's raw value is passed to the binary operation under the name "Value".
        requestParams.setValue("Value", value);

        // A stream is opened only for connections of this connection subclass; otherwise null is
        // recorded and returned, and the cell is not blocked.
        if (connection instanceof EbayConnectionBase) {
            stream = webOp.open((EbayConnectionBase) connection, meta, requestParams);
        }

        streamRowIndex = getRowIndex();
        streamColumn = colIndex;
        this.stream = stream;

        return stream;
    }

    /**
     * Close failures are ignored. The position is reset so the next openStream does not treat any
     * cell as already read.
     */
    private void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                // ** ignore
            } finally {
                stream = null;
            }
        }

        streamRowIndex = -1;
        streamColumn = -1;
        streamData = null;
    }

    /**
     * A cached batch keeps its own column map because column layouts can differ between batches;
     * the size is captured at construction so getSize still answers after clearRows drops the
     * list.
     */
    class CachedRows extends RowCache.Entry {
        public ColumnInfo[] columns;
        public List<ConfigSource> rows;
        private int size;

        public CachedRows(ColumnInfo[] columns, List<ConfigSource> rows) {
            this.columns = columns;
            this.rows = rows;
            this.size = rows.size();
        }

        @Override
        public void clearRows() {
            rows = null;
        }

        @Override
        public int getSize() {
            return size;
        }
    }

    /**
     * index >= 0 is a slot in the row's value vector, -1 means a lookup by source name, and
     * SPECIAL_INDEX means the bookmark row.
     */
    class ColumnInfo {
        public int index;
        public String source;
    }
}
