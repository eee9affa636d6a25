/*
 * Wraps a SQL string with its parsed statement and a category taken from the statement's runtime
 * class, then maps that category to the MysqlPrivilege a caller must hold on the database. The
 * factory of() chooses the category and getAccessType() turns it into a privilege, so the category
 * must be fixed before any check. The public two-argument constructor takes the category from the
 * caller and stores no parsed statement.
 */
package DordeNor;

final class ClassifiedStatement {
    private final String sql;
    private final StatementType type;
    /**
     * Null when the object is built through the public constructor, so getStatement() can return
     * null.
     */
    private final TableSource statement;
    
    private ClassifiedStatement(final String Sql, final StatementType type, final TableSource statement){
        this.sql = Sql;
        this.type = type;
        this.statement = statement;
    }
    
    /**
     * Keeps the given type as is and does not check it against any parsed statement.
     */
    public ClassifiedStatement(final String Sql, final StatementType type){
        this(Sql, type, null);
    }

    public static ClassifiedStatement of(final String sql, final TableSource statement){
            // Stays OTHERS when no branch matches, and also for a null statement, because
            // instanceof is false for null.
            StatementType type = StatementType.OTHERS;
            // Branches are tested in order and the first match wins. A class that extends two of
            // these types gets the earlier category, so reordering the chain changes the result.
            if (statement instanceof AlterStatement){
                type = StatementType.ALTER;
            }else if (statement instanceof CreateUserStatement){
                type = StatementType.CREATE_USER;
            }else if (statement instanceof CreateDatabaseStatement){
                type = StatementType.CREATE_DATABASE;
            }else if (statement instanceof CreateTableStatement) {
                type = StatementType.CREATE_TABLE;
            }else if (statement instanceof DropStatement){
                type = StatementType.DROP;
            }else if (statement instanceof DeleteStatement){
                type = StatementType.DELETE;
            }else if (statement instanceof GrantStatement){
                type = StatementType.GRANT;
            }else if (statement instanceof RevokeStatement){
                type = StatementType.REVOKE;
            }else if (statement instanceof InsertStatement){
                type = StatementType.INSERT;
            }else if (statement instanceof ShowStatement){
                final ShowStatement show = (ShowStatement)statement;
                // Only show type codes 4 and 33 get their own categories. For example, code 33
                // yields SHOW_TABLES and code 7 falls through to SHOW_OTHERS.
                if (show.getShowType() == 4){
                    type = StatementType.SHOW_COLUMNS;
                }else if (show.getShowType() == 33) {
                    type = StatementType.SHOW_TABLES;
                } else {
                    type = StatementType.SHOW_OTHERS;
                }
            }else if (statement instanceof SelectClause){
                type = StatementType.SELECT;
            }else if (statement instanceof SelectVariableStatement){
                type = StatementType.SELECT_VARIABLE;
            }else if (statement instanceof SetStatement){
            	type = StatementType.SET;
            }else if (statement instanceof UpsertStatement) {
                type = StatementType.UPSERT;
            }else if (statement instanceof UpdateStatement) {
                type = StatementType.UPDATE;
            }else if (statement instanceof UseStatement) {
                type = StatementType.USE;
            }else if (statement instanceof ExecStatement) {
            	type = StatementType.EXEC;
            }else if (statement instanceof DescribeStatement) {
            	type = StatementType.DESCRIBE;
            }

        return new ClassifiedStatement(sql, type, statement);
    }

    public String getSql() {
        return sql;
    }

    public TableSource getStatement() {
        return statement;
    }

    public StatementType getType() {
        return type;
    }

    /**
     * The privilege the statement needs on its database, or null when any privilege on it will do.
     */
    public MysqlPrivilege getAccessType() {
        // Every SHOW category and DESCRIBE need only Select_priv, and UPSERT needs the same
        // privilege as INSERT. SET, USE and OTHERS reach the default branch and return null.
        switch (type) {
            case SELECT:
            case SELECT_VARIABLE:
            case SHOW_TABLES:
            case SHOW_COLUMNS:
            case SHOW_OTHERS:
            case DESCRIBE:
                return MysqlPrivilege.Select_priv;
            case INSERT:
            case UPSERT:
                return MysqlPrivilege.Insert_priv;
            case UPDATE:
                return MysqlPrivilege.Update_priv;
            case DELETE:
                return MysqlPrivilege.Delete_priv;
            case EXEC:
                return MysqlPrivilege.Execute_priv;
            case CREATE_TABLE:
            case CREATE_DATABASE:
                return MysqlPrivilege.Create_priv;
            case CREATE_USER:
                return MysqlPrivilege.Create_user_priv;
            case ALTER:
                return MysqlPrivilege.Alter_priv;
            case DROP:
                return MysqlPrivilege.Drop_priv;
            case GRANT:
            case REVOKE:
                return MysqlPrivilege.Grant_priv;
            default:
                return null;
        }
    }
}
