package DordeNor;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public interface Backend {
	public boolean isReady();
	public List<SqlSource> listObjects(int type);
	public List<ResultColumn> listSchemas() throws Exception;
	public List<ResultColumn> listViews();
	public List<ResultColumn> listProcedures();
	public int getLimit();
	public SourceMetadata getMetadata() throws Exception;
	public List<ColumnEntry> listColumnsOf(String objectName) throws Exception;
	public void setRange(int size, int flags) throws Exception;
	public DataCursor openCursor(SqlSource name, int flags) throws Exception;
	public Statement2[] fetchRows(boolean isResultReq, SqlSource result, boolean isSelect, Connection3 connection) throws Exception;
	public ParameterList getParameters(SqlSource table);
	public void addTables(int extra, List<SqlSource> tables);
	public void setAutoCommit(boolean autoCommit);
	public void bindHandler(SourceMetadata metadata, BackendContext handler);
	public void applyConfig(TreeMap<String, OptionValue> overrides, boolean validate);
	public void executeBatch(boolean nostmt, boolean synch, List<SqlSource> sources,
		Hashtable<String, List<ColumnDescriptor>> paramMappings, ColumnDescriptor[] metaData, int schemaLen)
		throws Exception;
	public void setTimeout(int newTimeZone);
	public int getFlags();
	public void setFlags(int newFlags);
	public int getState();

	public boolean hasTable(SqlSource key);
	public BackendContext getContext();
}
