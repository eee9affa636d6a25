package DordeNor;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the JDBC objects of the driver.
 */
public class ClassFactory implements ConnectionFactory {

	@Override
	public Statement createStatement(SessionContext session, int returnFlags, int rsType, int rsConcurrency)
			throws SQLException {
		return new EbayStatement(session, rsType, rsConcurrency);
	}

	@Override
	public PreparedStatement createPreparedStatement(String sql, SessionContext session, int returnFlags, int rsType,
			int rsConcurrency, int autoGenKeyFlag) throws SQLException {
		return new EbayPreparedStatement(sql, session, rsType, rsConcurrency);
	}

	@Override
	public CallableStatement createCallableStatement(String sql, SessionContext session, int returnFlags, int rsType,
			int rsConcurrency) throws SQLException {
		return new EbayCallableStatement(sql, session, rsType, rsConcurrency);
	}

	@Override
	public DatabaseMetaData createDatabaseMetaData(SessionContext session) throws SQLException {
		return new EbayDatabaseMetaData(session);
	}

	@Override
	public ResultSetMetaData createResultSetMetaData(SessionContext session, ColumnDescriptor[] columns, TableSource call)
			throws SQLException {
		return new EbayResultSetMetaData(columns);
	}

	@Override
	public ResultSet createResultSet(RecordSource records, SessionContext session) throws SQLException {
		return records == null ? null : new EbayResultSet(records, session);
	}

	@Override
	public ResultSet createSPResultSet(RecordSource records, SessionContext session) throws SQLException {
		return createResultSet(records, session);
	}

	@Override
	public ParameterMetaData createPreparedParameterMetaData(List<ParameterInfo> parameters, TableMeta metadata)
			throws SQLException {
		return new EbayParameterMetaData(parameters);
	}

	/**
	 * The parameters of a stored procedure, with their direction.
	 */
	@Override
	public ParameterMetaData createCallableParameterMetaData(ParameterMetadata metadata) throws SQLException {
		List<ParameterInfo> infos = new ArrayList<ParameterInfo>();
		int[] modes = new int[metadata.getCount()];
		for (int i = 0; i < metadata.getCount(); i++) {
			ProcedureParamInfo p = metadata.getParameter(i);
			infos.add(new ParameterInfo(p.getName(), p.getDataType()));
			switch (p.getDirection()) {
				case DatabaseMetaData.procedureColumnOut:
				case DatabaseMetaData.procedureColumnReturn:
					modes[i] = ParameterMetaData.parameterModeOut;
					break;
				case DatabaseMetaData.procedureColumnInOut:
					modes[i] = ParameterMetaData.parameterModeInOut;
					break;
				default:
					modes[i] = ParameterMetaData.parameterModeIn;
					break;
			}
		}
		return new EbayParameterMetaData(infos, modes);
	}
}
