/*
 * Serves views defined in a file as virtual tables, where each view name maps to the text of a
 * SELECT query. ensureLoaded parses the file once through the inner DefinedViewsParser into the
 * parallel arrays viewNames and viewQueries, and every public method calls it first.
 * getViewColumns runs a view's query through SelectExecutor to learn its result columns and caches
 * them per view index. resolveView replaces a source whose table is a view with one that carries
 * the parsed select. buildViewDefinition validates each query text before use and rejects any
 * query that references a defined view name.
 */
package DordeNor;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

class NestedQueryViews extends ViewCatalog {

    /**
     * Filled together by ensureLoaded: viewNames[i] names the query in viewQueries[i], and the
     * same index selects the cached columns in resolvedViews. Both stay null until the first
     * successful load.
     */
    private String[] viewNames;
    private String[] viewQueries;
    /**
     * Allocated on the first getViewColumns call with one slot per view. A null slot means that
     * view's query has not been run yet.
     */
    private ColumnDescriptor[][] resolvedViews;
    private Request2 connection;
    private String viewsFilePath;

    public NestedQueryViews(Request2 connection, String filePath) {
        this.connection = connection;
        this.viewsFilePath = filePath;
    }

    /**
     * The tableName argument is not consulted, so every call returns the same full array of
     * defined view names, and all callers share that array.
     */
    @Override
    public String[] getViewNames(String tableName) throws Exception {
        this.ensureLoaded();
        return this.viewNames;
    }

    @Override
    public ColumnDescriptor[] getViewColumns(String viewName) throws Exception {
        this.ensureLoaded();

        // Empty names and names that ConfigUtil.indexOf cannot find both yield null rather than an
        // exception.
        if (ConfigUtil.isEmpty(viewName)) {
            return null;
        }

        int viewIndex = ConfigUtil.indexOf(this.viewNames, viewName);
        if (viewIndex < 0) {
            return null;
        }

        if (this.resolvedViews == null) {
            this.resolvedViews = new ColumnDescriptor[this.viewNames.length][];
        }

        ColumnDescriptor[] viewColumns = this.resolvedViews[viewIndex];
        // The first request for a view executes its query, and later requests return the stored
        // columns. A null result is not remembered, so that view is queried again on the next
        // request.
        if (viewColumns == null) {
            viewColumns = this.loadNestedView(this.viewQueries[viewIndex]);
            this.resolvedViews[viewIndex] = viewColumns;
        }

        return viewColumns;
    }

    @Override
    public SqlSource resolveView(SqlSource source) throws Exception {
        this.ensureLoaded();

        // A source whose table name is not a defined view passes through unchanged.
        int viewIndex = ConfigUtil.indexOf(this.viewNames, source.getTableName());
        if (viewIndex < 0) {
            return source;
        }

        // The query text is parsed and validated again on every call, because nothing from this
        // step is cached.
        Statement2 query = this.buildViewDefinition(this.viewQueries[viewIndex]);

        // For a view named V1 the new source is named NESTED_QUERY + V1, giving NESTED_QUERYV1. It
        // keeps the original catalog, schema, alias, join and options and carries the view's
        // select.
        return new SqlSource(
                source.getCatalog(),
                source.getSchema(),
                "NESTED_QUERY" + source.getTableName(),
                source.getAlias(),
                source.getJoin(),
                null,
                query.getSelect(),
                null,
                source.getOptions());
    }

    /**
     * Runs the validated query on the shared connection with an empty ParameterList and returns
     * only the column metadata of the result, not its rows.
     */
    private ColumnDescriptor[] loadNestedView(String query) throws Exception {
        RecordSource records = null;
        SelectExecutor processor = null;

        try {
            Statement2 parsed = this.buildViewDefinition(query);

            // Connection, query and mode are set before prepare, and flags are set after prepare
            // and before execute.
            processor = new SelectExecutor();
            processor.setConnection(this.connection);
            processor.setQuery(parsed);
            processor.setMode(1);
            processor.prepare();
            processor.setFlags(2);

            records = processor.execute(new ParameterList());
            return records.getColumns();
        } finally {
            // Both objects are null-checked because parsing, construction or execution can fail
            // before they are assigned. The records are closed before the executor that produced
            // them.
            if (records != null) {
                records.close();
            }
            if (processor != null) {
                processor.close();
            }
        }
    }

    /**
     * After a successful parse viewNames is a non-null array, even when it is empty, so later
     * calls skip parsing. If parsing throws, viewNames stays null and the next call reads the file
     * again.
     */
    private void ensureLoaded() throws Exception {
        if (this.viewNames == null) {
            DefinedViewsParser parser = new DefinedViewsParser();
            parser.parseFile(this.viewsFilePath);

            this.viewNames = parser.getViewNames();
            this.viewQueries = parser.getViewQueries();
        }
    }

    /**
     * Turns query text into a validated Statement2. It throws ConfigException for null text, a
     * parse error, or a statement that has no select part.
     */
    private Statement2 buildViewDefinition(String queryText) throws Exception {
        if (queryText == null) {
            throw new ConfigException("ViewDefinition", "The defined query is null. ");
        }

        Statement2 parsedStatement = Statement2.parse(queryText);
        if (parsedStatement.getError() != null) {
            throw new ConfigException(
                    "ViewDefinition",
                    "Invalid view query. Query:" + parsedStatement.getText() + ", Error:" + ConfigUtil.getErrorMessage(parsedStatement.getError()));
        }

        if (parsedStatement.getSelect() == null) {
            throw new ConfigException(
                    "ViewDefinition",
                    "The view query must be a select query. Query:" + parsedStatement.getText() + ". ");
        }

        // A view must not reference a table that carries the name of a defined view
        CloneableList dependencies = DependencyFinder.findTables(parsedStatement.getTree());
        int dependencyCount = dependencies.size();

        // The comparison ignores case, so a view whose query reads from any defined view, itself
        // included, is rejected. For example, view Orders with FROM orders throws.
        for (int i = 0; i < dependencyCount; i++) {
            SqlSource dependency = (SqlSource) dependencies.get(i);
            for (int j = 0; j < this.viewNames.length; j++) {
                String viewName = this.viewNames[j];
                if (ConfigUtil.equalsIgnoreCase(viewName, dependency.getTableName())) {
                    throw new ConfigException(
                            "ViewDefinition",
                            "The defined view name is same with table name. View Name:" + viewName + ". ");
                }
            }
        }

        return parsedStatement;
    }

    /**
     * Builds the name and query lists from nesting callbacks: logTrace enters one level deeper,
     * logWarning leaves a level, and logInfo delivers text.
     */
    class DefinedViewsParser implements LogSink3, ErrorListener {

        /**
         * The first level entered is depth 1, so a view sits at depth 2 and its query child at
         * depth 3.
         */
        private static final int DEPTH_VIEW = 2;
        private static final int DEPTH_QUERY = 3;

        /**
         * Receives the raw file bytes and decodes them as UTF-8. onChars passes the decoded
         * characters on to xmlParser.
         */
        private TextDecoder parserOutput;
        private int depth = 0;
        /**
         * Collects text only at DEPTH_QUERY. It is cleared on each level entry and again after a
         * query is taken.
         */
        private StringBuilder textBuffer = new StringBuilder();
        private JsonDocument xmlParser;
        private List<String> viewNames;
        private List<String> viewQueries;
        /**
         * Holds the text of the most recent query level to close. It is paired with the next view
         * that closes.
         */
        private String currentQuery;

        public DefinedViewsParser() {
            this.parserOutput = new TextDecoder("utf-8", this);
        }

        /**
         * Each call resets depth and both lists before reading, so it replaces earlier results.
         * The parser objects themselves are reused across calls.
         */
        public void parseFile(String filePath) throws Exception {
            if (this.xmlParser == null) {
                this.xmlParser = new JsonDocument(this);
                this.xmlParser.configure("StringProcessingOptions=3");
            }

            if (this.parserOutput == null) {
                this.parserOutput = new TextDecoder("utf-8", this);
            }

            this.depth = 0;
            this.viewNames = new ArrayList<String>();
            this.viewQueries = new ArrayList<String>();

            FileInputStream stream = null;

            try {
                // A missing or unopenable file throws here, outside the inner catch, so it keeps
                // its own exception type.
                stream = new FileInputStream(filePath);

                final int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                try {
                    int readCount = 0;
                    // Reads in chunks of 1024 bytes until read returns 0 or -1, and forwards only
                    // the bytes actually read.
                    while ((readCount = stream.read(buffer, 0, bufferSize)) > 0) {
                        parserOutput.write(buffer, 0, readCount);
                    }
                } catch (Exception e) {
                    throw new ConfigException("DefinedViewsDefinition", "Unable to read from the file.");
                }
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }

        /**
         * Returns a new array built from the list, or an empty array before any parseFile call.
         */
        public String[] getViewNames() {
            if (this.viewNames == null) {
                return new String[0];
            }
            return this.viewNames.toArray(new String[0]);
        }

        public String[] getViewQueries() {
            if (this.viewQueries == null) {
                return new String[0];
            }
            return this.viewQueries.toArray(new String[0]);
        }

        @Override
        public void logInfo(String message) {
            // Text that arrives at other depths, such as between view levels, is ignored.
            switch (this.depth) {
                case DEPTH_QUERY:
                    this.textBuffer.append(message);
                    break;
                default:
                    return;
            }
        }

        public void begin() {
        }

        public void end() {
        }

        @Override
        public void logWarning(String message) {
            // Runs when a level closes, before depth is decremented, so this.depth is still the
            // depth of the closing level.
            switch (this.depth) {
                case DEPTH_VIEW:
                    // The closing view's name is paired with the last captured query text, so both
                    // lists always grow together and keep equal length.
                    this.viewNames.add(message);
                    this.viewQueries.add(this.currentQuery);
                    break;
                case DEPTH_QUERY:
                    // Only a level named query, in any case, supplies the query text. Other names
                    // at depth 3 leave currentQuery as it was.
                    if (ConfigUtil.equalsIgnoreCase("query", message)) {
                        this.currentQuery = this.textBuffer.toString();
                        this.textBuffer.setLength(0);
                    }
                    break;
                default:
                    break;
            }
            this.depth--;
        }

        @Override
        public void logEvent(int category, String message) {
        }

        @Override
        public void logError(String message) {
        }

        @Override
        public void logDebug(String message) {
        }

        @Override
        public void logTrace(String message) {
            // The buffer is cleared on every entry so that a query's text starts fresh.
            this.depth++;
            this.textBuffer.setLength(0);
        }

        @Override
        public void onChars(char[] buffer, int offset, int length) {
            // Characters that arrive before parseFile creates xmlParser are dropped.
            if (this.xmlParser != null) {
                this.xmlParser.write(buffer, offset, length);
            }
        }
    }
}
