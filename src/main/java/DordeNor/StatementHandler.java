/*
 * Runs the statements of one client request against the session's engine and turns each into a
 * result object. execute parses the SQL with the default dialect into any number of statements,
 * runs them in order through executeOne and wraps the results in a MultiResult. executeOne
 * classifies a statement, resolves its database and checks the user's access type, then dispatches
 * on the statement kind to the select, update, function-call, show, describe, SET, USE or
 * metadata-recording paths. Errors found before dispatch come back as an ErrorResult rather than
 * an exception. Each run ends by writing its timing and success flag to the session's
 * AttributeWriter, when one exists.
 */
package DordeNor;

import java.sql.PreparedStatement;

/**
 * The StatementHandler executes SQL statements on a single target database
 * schema.
 */
final class StatementHandler extends BaseStatementHandler {
    
    public StatementHandler(Session session, Context context) {
        super(session, context);
    }

    /**
     * Executes the specified request and returns the result.
     * ExecuteRequest 请求里可能是0，可能一条，可能多条
     */
    @Override
    public Result execute(ExecuteRequest request) throws Exception {
        // If parseAll returns no statements, the loop does nothing and the MultiResult wraps an
        // empty array.
        Statement2[] sts = Statement2.parseAll(request.getSql(), SqlDialects.getDefault());
        // execute each of the statements in the SQL text
        Result[] results = new Result[sts.length];
        for (int n = 0; n < sts.length; ++n) {
            // partialResult is true for all but the last statement; e.g. with three statements the
            // flags are true, true, false. An exception from any statement stops the loop and
            // leaves execute, so results built for earlier statements are not returned.
            results[n] = executeOne(sts[n], n + 1 < sts.length);
        }

        return new MultiResult(results);
    }

    /**
     * Executes a single statement and returns the result.
     */
    private Result executeOne(Statement2 statement, boolean partialResult) throws Exception {

        // The timing and audit values are read in the finally block, so they are declared before
        // the try; databaseName stays empty and databaseSchema null when the statement fails
        // before they are resolved.
        long startTimeMS = System.currentTimeMillis();
        int recordCount = 0;
        String databaseName = "";
        Schema databaseSchema = null;
        // Set on every error path, whether the error is returned or thrown, and read in finally as
        // the inverse of the success flag.
        boolean sendErrorPacket = false;

        // * 1. classify the statement
        // * 2. get the database schema
        // * 3. perform access checks
        // * 4. execute it
        try {
            ClassifiedStatement cl = ClassifiedStatement.of(statement.getSql(), statement.getStatement());
            // these statements are classified from the SQL rendered by the default dialect
            if (statement.getStatement() instanceof CreateUserStatement ||
            		statement.getStatement() instanceof CreateDatabaseStatement ||
            		statement.getStatement() instanceof AlterStatement) {
            	// Replaces cl, so for these three kinds the log line and the access check both use
            	// the regenerated text instead of the client's text.
            	cl = ClassifiedStatement.of(SqlDialects.getDefault().toSql(statement.getStatement()), statement.getStatement());
            }
            // Newlines are flattened so each statement stays on one log line.
            this.listener.log(2, this.session.getSessionId(), ExecuteRequest.describe(3) + ": " + flatten(cl.getSql()));

            // A statement the parser could not read carries its error here and is answered with a
            // syntax error before any database lookup.
            if (statement.getError() != null) {
                this.listener.log(0, this.session.getSessionId(), ApplicationException.messageOf(statement.getError()));

                sendErrorPacket = true;
                String errorMessage = ConfigUtil.errorText(statement.getError());
                return new ErrorResult(this.session, ErrorInfo.SYNTAX_ERROR.withMessage(errorMessage));
            }

            // The target database comes from the classified statement and the session through
            // DbNames; a name with no schema in the engine ends the statement with an
            // unknown-database error.
            DbNameStrategy dbNameStrategy = DbNames.of(cl, this.session);
            
            databaseName = dbNameStrategy.getName();
            databaseSchema = this.session.getEngine().schemas.find(databaseName);
            
            if (null == databaseSchema) {
                String errorMessage = Messages.format("Unknown database '{0}'.", new Object[]{databaseName});
                this.listener.log(0, this.session.getSessionId(), errorMessage);
                sendErrorPacket = true;
                return new ErrorResult(this.session, ErrorInfo.UNKNOWN_DATABASE.withMessage(errorMessage));
            }

            // The check passes only the user's name and the access type derived from the
            // classified statement; the host is used only in the error message.
            AccessChecker dbAuthChecker = AccessChecker.of(this.session.getEngine().schemas,
                    databaseSchema);
            if (!dbAuthChecker.isAllowed(this.session.getState().user.getName(),
                    cl.getAccessType())) {
                String errorMessage = Translations.format("Access denied for user '{0}'@'{1}'. {2}",
                        new Object[]{this.session.getState().user.getName(),
                        this.session.getState().user.getHost(),
                        Translations.format("The user {0} does not have the permission for {1}",
                                new Object[]{this.session.getState().user.getName(),
                                cl.getSql()})});
                this.listener.log(0, this.session.getSessionId(), errorMessage);
                sendErrorPacket = true;
                return new ErrorResult(this.session, ErrorInfo.ACCESS_DENIED.withMessage(errorMessage));
            }

	        // cols starts empty; the select path may fill it with user-variable values, and the
	        // same list is then passed to prepare and execute.
	        ColumnList cols = new ColumnList();
	
	        // From here the statement is dispatched on its parsed type, and the first matching
	        // instanceof branch wins.
	        TableSource table = cl.getStatement();
	        // A null statement is not logged, matches no branch below and falls through to the
	        // shared OK result.
	        if (null != table) {
	        	new QueryLogger(session.getSessionId()).log(statement);
	        }
	
	        if (table instanceof SelectClause) {// select
	        	QueryResult rc = executeSelect(statement, cols, databaseName);
	        	ResultSetResult result = new ResultSetResult(this.listener, this.session, rc, partialResult);
	        	return result;
	        	
	        } else if (table instanceof InsertStatement) {
	            // INSERT, UPDATE and DELETE answer with the row count from executeUpdate; e.g. an
	            // UPDATE that changes 3 rows returns OkPacket(3).
	            recordCount = this.executeUpdate(statement, cols, databaseName);
	            return new OkResult(this.session, new OkPacket(recordCount), partialResult);
	
	        } else if (table instanceof UpdateStatement) {
	            recordCount = this.executeUpdate(statement, cols, databaseName);
	            return new OkResult(this.session, new OkPacket(recordCount), partialResult);
	
	        } else if (table instanceof DeleteStatement) {
	            recordCount = this.executeUpdate(statement, cols, databaseName);
	            return new OkResult(this.session, new OkPacket(recordCount), partialResult);
	
	        } else if (table instanceof SessionStatement) {
	            // 返回操作成功 OK
	
	        } else if (table instanceof ExecStatement) {
	        	// Function-call statements return the rows produced by the backend query as a
	        	// result set.
	        	QueryResult rc = executeFunctionCall(statement, databaseName);
	        	ResultSetResult result = new ResultSetResult(this.listener, this.session, rc, partialResult);
	        	return result;
	
	        } else if (table instanceof DescribeStatement) {
	            // desc table
	            ShowQuery qt = new ShowQuery(this.session.getEngine(), null, this.session.getCharset());
	            // The describe query is created without a connection and gets the target
	            // database's connection through setConnection.
	            qt.setDatabaseName(databaseName);
	            qt.setTableName(table.getName());
	            Backend connection = getConnection(databaseName);
	            qt.setConnection(connection);
	
	            QueryResult rc = qt.run();
	            ResultSetResult result = new ResultSetResult(this.listener, this.session, rc, partialResult);
	            return result;
	
	        } else if (table instanceof ShowStatement) {
	            // refresh the metadata cache when object type 10 is shown
	            if (null != this.session.getEngine().metadata 
	            		&& ((ShowStatement)table).getObjectType() == 10) {
	                this.session.getEngine().metadata.refresh(this.session.getSessionId());
	            }

	            // The show query is created with the INFORMATION_SCHEMA connection and then also
	            // given the target database's connection through setConnection.
	            ShowQuery showQuery = new ShowQuery(this.session.getEngine(), 
	            		getConnection("INFORMATION_SCHEMA"), this.session.getCharset());
	            showQuery.setDatabaseName(databaseName);
	            showQuery.setConnection(getConnection(databaseName));
	            showQuery.setStatement(statement);
	
	            QueryResult rc = showQuery.run();
	            ResultSetResult result = new ResultSetResult(this.listener, this.session, rc, partialResult);
	            return result;
	
	        } else if (table instanceof SetStatement) {
	            // SET applies its assignments and then falls through to the shared OK result.
	            applySetVariables((SetStatement) table);
	
	        } else if (table instanceof SelectVariableStatement) {
	            SelectVariableStatement svst = (SelectVariableStatement) table;
	            QueryResult rc = queryVariable(svst.getScope(), svst.getName());
	            return new ResultSetResult(this.listener, this.session, rc, partialResult);
	
	        } else if (table instanceof EmptyStatement) {
	            EmptyStatement est = (EmptyStatement) table;
	            QueryResult rc = emptyResult(est);
	            return new ResultSetResult(this.listener, this.session, rc, partialResult);
	
	        } else if (table instanceof UseStatement) {
	            // do use database
	            String db = ((UseStatement) table).getDatabaseName();
	            // A known database replaces the session's current schema. The literal NULL is
	            // accepted and leaves the schema as it was. Any other unknown name returns error
	            // 1049 with SQL state 42000.
	            if (this.session.hasDatabase(db)) {
	                this.session.getState().schema = this.session.getEngine().schemas.find(db);

	            } else if (!ConfigUtil.equalsText(db, "NULL")) {
	                String errorMessage = Messages.format("Unknown database '{0}'.", new Object[]{db});
	                this.listener.log(0, this.session.getSessionId(), errorMessage);
	                ErrorResult result = new ErrorResult(this.session, new ErrorInfo(1049, "42000", errorMessage));
	                return result;
	            }
	            // return ok
	            return new OkResult(this.session, new OkPacket(0, 0, 0, Messages.get("Database Changed.")), partialResult);

	        } else if (table instanceof CreateDatabaseStatement) {
	        	// When the engine has a metadata store, each DDL branch records the classified
	        	// statement with the current schema name, or null when none is selected. CREATE
	        	// DATABASE, GRANT, REVOKE, ALTER and DROP then refresh the store, while CREATE
	        	// USER only records.
	        	if (null != this.session.getEngine().metadata){
	        		this.session.getEngine().metadata.record(session.getSessionId()
	                		, this.session.getState().schema!=null?this.session.getState().schema.getName(): null
	                		, cl);
	        		
		        	// 更新元数据
		            this.session.getEngine().metadata.refresh(session.getSessionId());
	        	}
	        } else if (table instanceof CreateUserStatement) {
	        	if (null != this.session.getEngine().metadata){
	        		this.session.getEngine().metadata.record(session.getSessionId()
	                		, this.session.getState().schema!=null?this.session.getState().schema.getName(): null
	                		, cl);
	        	}
	        
            } else if (table instanceof GrantStatement) {
            	if (null != this.session.getEngine().metadata){
            		this.session.getEngine().metadata.record(session.getSessionId()
	                		, this.session.getState().schema!=null?this.session.getState().schema.getName(): null
	                		, cl);
	            	
	            	// 更新元数据
						this.session.getEngine().metadata.refresh(session.getSessionId());
	        	}
            } else if (table instanceof RevokeStatement) {
            	if (null != this.session.getEngine().metadata){
            		this.session.getEngine().metadata.record(session.getSessionId()
	                		, this.session.getState().schema!=null?this.session.getState().schema.getName(): null
	                		, cl);
	            	
	            	// 更新元数据
						this.session.getEngine().metadata.refresh(session.getSessionId());
	        	}
            } else if (table instanceof AlterStatement) {
            	if (null != this.session.getEngine().metadata){
            		this.session.getEngine().metadata.record(session.getSessionId()
	                		, this.session.getState().schema!=null?this.session.getState().schema.getName(): null
	                		, cl);
	            	
	            	// 更新元数据
						this.session.getEngine().metadata.refresh(session.getSessionId());
	        	}
            } else if (table instanceof DropStatement) {
            	if (null != this.session.getEngine().metadata){
            		this.session.getEngine().metadata.record(session.getSessionId()
	                		, this.session.getState().schema!=null?this.session.getState().schema.getName(): null
	                		, cl);
	            	
	            	// 更新元数据
						this.session.getEngine().metadata.refresh(session.getSessionId());
	        	}
	        } else if (table instanceof CacheStatement) {
	        	// CACHE runs as an update with no column list; its row count is discarded and the
	        	// shared OK result follows.
	        	this.executeUpdate(statement, null, databaseName);
	        }

            // return ok for all other statements
            return new OkResult(this.session, emptyPacket, partialResult);
        } catch (Exception sqlx) {
            // Any exception is marked as a failure for the audit record and rethrown unchanged to
            // execute.
            sendErrorPacket = true;
            throw sqlx;
        } finally {
        	// 审计属性记录
            long finishTimeMS = System.currentTimeMillis();
            // Elapsed milliseconds, e.g. a start of 1000 and a finish of 1045 give 45; because
            // finally runs after every return, early error returns are timed too.
            long diffMS = finishTimeMS - startTimeMS;
            AttributeWriter aw = this.session.getAttributeWriter();
            if (null != aw) {
            	boolean success = !sendErrorPacket;
            	// The database type is empty when no schema was resolved, such as after a syntax
            	// error.
            	aw.setAttr("MySQL", databaseName, null!=databaseSchema ? databaseSchema.getDbType() : ""
            			, this.session.getState().user.getName(), diffMS, success);
            }
        }
    }

    
    public static String flatten(String sql) {
        // The two-character \r\n form is replaced first so it becomes one space rather than two;
        // e.g. "a\r\nb" becomes "a b".
        sql = ConfigUtil.replace(sql, "\r\n", " ");
        sql = ConfigUtil.replace(sql, "\n", " ");
        sql = ConfigUtil.replace(sql, "\r", " ");
        return sql;
    }

    /**
     * Executes a function call statement.
     */
    private QueryResult executeFunctionCall(Statement2 statement, String databaseName) throws Exception {
    	Backend connection = getConnection(databaseName);
    	int charset = this.session.getCharset();
        ExecStatement query = statement.getFunctionCall();
        CloneableList fieldList = query.getArguments();
        // the fields that can appear in the result of the executed query
        ColumnList resultMeta = new ColumnList();
        // the fields that are in the select list
        ColumnList selectMeta = new ColumnList();
        // Each argument becomes a Variable with the fixed type code 12 and a mode of 0 when
        // unnamed, 1 when named with no value and 2 when named with a value; e.g. an argument
        // named @out with no value gets mode 1.
        for (int i = 0; i < fieldList.size(); i += 1) {
        	ExpressionWrapper column1 = (ExpressionWrapper)fieldList.get(i);
            Variable column = new Variable(column1.getName(), 12
            		, column1.getName()==null?0:(column1.getValue() != null?2:1)
            		, column1.getValue());
            if (column1.getName() != null) {
                selectMeta.add(column);
            }
            // Every argument goes into resultMeta, which is the list passed to the backend query.
            resultMeta.add(column);
        }
        RecordSource graph = connection.query(statement, resultMeta);
        FieldDef[] cd = ColumnDefs.of(graph, charset);
        QueryResult rc = new QueryResult(databaseName, cd, graph);
        return rc;
    }

    /**
     * Executes a SELECT statement.
     */
    private QueryResult executeSelect(Statement2 s, ColumnList baseRowFilter, String databaseName) throws Exception {

        // handler functions that do not fit the usual "SELECT" pattern
        String functionName = null;
        functionName = FunctionNames.getFunctionName(s.getStatement());

        // A recognised function is answered locally by queryFunction without a backend. A lone
        // last-insert-id or identity column is the exception and goes on to the database below.
        if (functionName != null && !isLastInsertId(s.getStatement().getColumns())) {
            return queryFunction(functionName);
        }

        // A single system-variable column is answered from the GLOBAL variable set.
        if (isShowVars(s.getStatement().getColumns())) {
            return queryVariable("GLOBAL", FunctionNames.getVariableName(s.getStatement().getColumns().get(0)));
        }

        // a query without a FROM clause reads its values from the user variables
        if (s.getStatement().getTable() == null
                && s.getStatement().getFields().size() > 0) {
            CloneableList fieldList = s.getStatement().getFields();
            SessionVariables vars = this.session.getEngine().getVariables("@");
            // get all the select items for the query
            for (int i = 0; i < fieldList.size(); i += 1) {
            	ExpressionWrapper field = (ExpressionWrapper)fieldList.get(i);
            	String alias = field.getName();
            	// The first character of each select item name is stripped before the lookup; e.g.
            	// the alias @x reads the variable x from the engine's @ variable set, and the
            	// value is added to baseRowFilter.
            	baseRowFilter.add(new Variable(alias, vars.get(alias.substring(1))));
            }
        }

        if (s.getStatement().getTable() == null) {
            // Without a FROM clause the query is sent on the INFORMATION_SCHEMA connection.
            databaseName = "INFORMATION_SCHEMA";
        }

        // For a lone last-insert-id or identity column, the identity form is rewritten to SELECT
        // SCOPE_IDENTITY(), and the session's identity database, when set, replaces the target
        // database.
        if (isLastInsertId(s.getStatement().getColumns())) {
        	
        	if (s.getStatement().getColumns().get(0).getName().equalsIgnoreCase(FunctionNames.IDENTITY)) {
        		s = Statement2.parse("SELECT SCOPE_IDENTITY()");
        	}
            if (this.session.getIdentityDatabase() != null ) {
                databaseName = this.session.getIdentityDatabase();
            }
        }

        Backend connection = getConnection(databaseName);
        int charset = this.session.getCharset();
        
        // Validation runs before prepare and execute, so if it throws, no connection call is made.
        Validator va = new Validator(null, true);
        va.validate(s.getStatement(), null);
        
        // baseRowFilter, possibly holding the user-variable values added above, is passed to both
        // prepare and execute.
        PreparedStatement operation = connection.prepare(s, baseRowFilter);
        RecordSource graph = connection.execute(operation, baseRowFilter, 0);

        QueryResult rc = null;
        // This method owns the record source until the QueryResult is built. If the column
        // definitions or the result fail, it closes the source, ignores any close error and
        // rethrows the original exception.
        try {
            FieldDef[] cd = ColumnDefs.of(graph, charset);
            rc = new QueryResult(databaseName, cd, graph);
            return rc;
        } catch (Exception e) {
            // Need to properly close the graph.
        	if (graph != null) {
                try {
                	graph.close();
                } catch (Exception e2) {
                    // ignore
                }
            }
            throw e;
        }
    }

    /**
     * Answers a function from session or engine state instead of a database.
     */
    private QueryResult queryFunction(String functionName) throws ConfigException {
        if (functionName == null) {
            throw new ConfigException("Connection", Messages.get("The function name cannot be null."));
        }
        // Connection id has its own fixed column definitions; every other name gets definitions
        // built for that function name.
        FieldDef[] cd = null;
        if (ConfigUtil.sameIgnoreCase(FunctionNames.CONNECTION_ID, functionName)) {
            cd = ColumnDefs.CONNECTION_ID;
        } else {
            cd = ColumnDefs.forFunction(functionName);
        }

        // CONNECTION_ID gives the session id, USER the user name or empty text, DATABASE the
        // schema name or the text NULL, VERSION and both insert-id forms read engine variables,
        // and CURRENT_USER joins name and host with @, e.g. name app and host localhost give
        // app@localhost.
        String value = null;
        if (functionName.equalsIgnoreCase(FunctionNames.CONNECTION_ID)) {
            value = this.session.getSessionId();

        } else if (functionName.equalsIgnoreCase(FunctionNames.USER)) {
            value = this.session.getState().user == null ? "" : this.session.getState().user.getName();
        } else if (functionName.equalsIgnoreCase(FunctionNames.DATABASE)) {
            value = this.session.getState().schema == null ? "NULL" : this.session.getState().schema.getName();

        } else if (functionName.equalsIgnoreCase(FunctionNames.VERSION)) {
            value = this.session.getEngine().globalVariables.get(SessionVariables.VERSION);
        } else if (functionName.equalsIgnoreCase(FunctionNames.LAST_INSERT_ID)){
            value = this.session.getEngine().statusVariables.get("last_insert_id");
        } else if (functionName.equalsIgnoreCase(FunctionNames.IDENTITY)){
	            value = this.session.getEngine().statusVariables.get("last_insert_id");
	    } else if (functionName.equalsIgnoreCase(FunctionNames.CURRENT_USER)) {
            value = this.session.getState().user.getName() + "@" + this.session.getState().user.getHost();
        }

        // A null value, from an unmatched name or an absent variable, yields a result with column
        // definitions and no row source.
        if (value != null) {
            ConfigSource configSource = new VariableSource();
            configSource.put(functionName, value);
            return new QueryResult("", cd, configSource);
        } else {
            return new QueryResult("", cd);
        }
    }

    private QueryResult queryVariable(String var_scope, String var_name) throws ConfigException {
        // Reads one variable from the given scope and returns it as a single value under column
        // definitions built for that name; the value is put even when the lookup returns null.
        String logicalValue = this.session.getEngine().getVariables(var_scope).get(var_name);

        FieldDef[] cd = ColumnDefs.forVariable(var_name, this.session.getCharset());
        ConfigSource cs = new VariableSource();
        cs.put(var_name, logicalValue);
        return new QueryResult("", cd, cs);
    }

    private QueryResult emptyResult(EmptyStatement est) throws ConfigException {
        // Returns the shared empty column definitions with no row source; the statement itself is
        // not inspected.
        return new QueryResult("", ColumnDefs.EMPTY);
    }

    /**
     * Executes an update statement and returns the affected row count.
     */
    private int executeUpdate(Statement2 statement,ColumnList baseRowFilter,String databaseName)
            throws Exception {
    	// A missing parsed statement is rejected before any connection is fetched; otherwise the
    	// statement is validated and the backend's update count is returned, e.g. 2 for a DELETE
    	// that removes two rows.
    	if (statement.getStatement()==null) {
            throw new ConfigException(
                    "Connection",
                    Messages.get("The SQL text cannot be null."));
        }
    	Backend connection = getConnection(databaseName);
    	Validator va = new Validator(null, true);
        va.validate(statement.getStatement(), null);
    	return connection.update(statement, baseRowFilter);
    }

    /**
     * Change session variables.
     * @throws ConfigException
     */
    private void applySetVariables(SetStatement st) throws ConfigException {
        // Applies each assignment of the SET in order; assignments whose value is not a String are
        // skipped.
        for (int n = 0; n < st.size(); n += 1) {
        	String var_scope = st.getScope(n);
        	String var_name = st.getName(n);
            if (st.getValue(n) instanceof String) {
                String var_value = (String)st.getValue(n);
                SessionVariables vars = this.session.getEngine().getVariables(var_scope);
                // SET @var=12;
                if ("@".equals(var_scope)) {
                	// User variables in the @ scope are stored as given, with no settable check.
                	vars.set(var_name, var_value);
                    continue;
                }
                if (var_name.equalsIgnoreCase("NAMES")) {
                	// NAMES splits the value on '.' and uses the first part as the character set
                	// for client, results and connection; e.g. utf8.utf8_bin sets all three to
                	// utf8, while three or more parts set them to empty text.
                	String names[] = ConfigUtil.split(var_value, ".");
                    String character_set = "";
                    String collation_connection = "";
                    if (names.length == 1) {
                    	character_set = names[0];

                    } else if (names.length == 2) {
                        character_set = names[0];
                        collation_connection = names[1];

                    }
                    vars.set(SessionVariables.CHARACTER_SET_CLIENT, character_set);
                    vars.set(SessionVariables.CHARACTER_SET_RESULTS, character_set);
                    vars.set(SessionVariables.CHARACTER_SET_CONNECTION, character_set);

                } else if (var_name.equalsIgnoreCase("CHARACTER SET")) {
                    // CHARACTER SET sets the client and results variables to the value and the
                    // connection variable to utf8 whatever the value is.
                    String character_set = "";
                        character_set = var_value;
                        vars.set(SessionVariables.CHARACTER_SET_CLIENT, character_set);
                        vars.set(SessionVariables.CHARACTER_SET_RESULTS, character_set);
                        vars.set(SessionVariables.CHARACTER_SET_CONNECTION, "utf8");

                } else if(var_name.equalsIgnoreCase("TRANSACTION")){
                	// nothing to set
                } else {
                	// Any other name must be settable in its scope; if it is not, the whole SET
                	// stops with a ConfigException and earlier assignments stay applied.
                	if (!vars.isSettable(var_name)) {
                		throw new ConfigException("Connection", Messages.format("The variable '{0}' cannot be set.", new Object[]{var_name}));
                	}
                	
                	// a NULL value for this variable is ignored
                	if (!var_name.equalsIgnoreCase(SessionVariables.CHARACTER_SET_RESULTS)
                			|| !var_value.equalsIgnoreCase("NULL")) {
                		vars.set(var_name, var_value);
                	}
                }
            }
        }
    }

    private static boolean isLastInsertId(CloneableList<Column> columns) {
        // True only for exactly one column whose name matches the last-insert-id or identity name
        // ignoring case; a null name or more than one column gives false.
        if (columns.size() == 1) {
            String s = columns.get(0).getName();
            if (s != null && (s.equalsIgnoreCase(FunctionNames.LAST_INSERT_ID) || s.equalsIgnoreCase(FunctionNames.IDENTITY))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isShowVars(CloneableList<Column> columns) {
        // True only for a single column that Strings reports as a system variable.
        if (columns.size() == 1) {
            return Strings.isSystemVariable(columns.get(0));
        } else {
            return false;
        }
    }
    
}
