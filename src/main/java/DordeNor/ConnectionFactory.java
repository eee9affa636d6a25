/*
 * Declares factory methods for the JDBC objects a connection hands out: plain, prepared and
 * callable statements, database and result set metadata, result sets and parameter metadata. Most
 * take a SessionContext. The two parameter metadata factories build only from the parameter data
 * passed in.
 */
package DordeNor;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public interface ConnectionFactory {
  Statement createStatement(SessionContext session, int returnFlags, int rsType, int rsConcurrency) throws SQLException;

  /**
   * Only prepared statement creation takes autoGenKeyFlag. The three statement factories otherwise
   * share session, returnFlags, rsType and rsConcurrency, in that order.
   */
  PreparedStatement createPreparedStatement(String sql, SessionContext session, int returnFlags, int rsType, int rsConcurrency, int autoGenKeyFlag) throws SQLException;

  CallableStatement createCallableStatement(String sql, SessionContext session, int returnFlags, int rsType, int rsConcurrency) throws SQLException;

  DatabaseMetaData createDatabaseMetaData(SessionContext session) throws SQLException;

  ResultSetMetaData createResultSetMetaData(SessionContext session, ColumnDescriptor[] columns, TableSource call) throws SQLException;

  ResultSet createResultSet(RecordSource records, SessionContext session) throws SQLException;

  ResultSet createSPResultSet(RecordSource records, SessionContext session) throws SQLException;

  ParameterMetaData createPreparedParameterMetaData(List<ParameterInfo> parameters, TableMeta metadata) throws SQLException;

  ParameterMetaData createCallableParameterMetaData(ParameterMetadata metadata) throws SQLException;

}
