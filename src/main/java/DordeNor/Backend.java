/*
 * Contract for a database backend. It runs a statement as a query or an update, or prepares it and
 * later executes it with parameters and a row limit. It also reads catalog and procedure-column
 * metadata, exposes the JDBC metadata, and closes.
 */
package DordeNor;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;

public interface Backend {
	public RecordSource query(Statement2 call, ColumnList parameters) throws Exception;
	public PreparedStatement prepare(Statement2 statement, ColumnList parameters) throws Exception;
	public RecordSource execute(PreparedStatement operation, ColumnList parameters, int maxRows) throws Exception;
	public int update(Statement2 statement, ColumnList parameters) throws Exception;
	public CatalogInfo[] getCatalogs(String catalog, String schema) throws Exception;
	public ProcedureColumn[] getProcedureColumns(String procedure, String column, String catalog) throws Exception;
	public DatabaseMetaData getMetaData() throws Exception;
	public void close() throws Exception;
}
