/*
 * Reads a JDBC ResultSet by column name. The column labels are read once when the reader is built.
 * Each getter resolves a name to a label, first by exact match and then by ConfigUtil.sameName,
 * and returns its default when no label matches. close closes the result set and then the
 * statement, if one was given, ignoring errors from the statement.
 */
package DordeNor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ResultSetReader {
	
	private ResultSet resultSet = null;
	private List<String> columnLabels = null;
	/**
	 * Starts at -1 and rises on every next call, even the one that returns false.
	 */
	private int rowIndex = -1;
	private Statement statement;

	public ResultSetReader(final ResultSet rs) throws Exception {
		this(null, rs);
	}

	public ResultSetReader(Statement statement, final ResultSet rs) throws Exception {
		this.resultSet = rs;
		this.statement = statement;
		this.loadColumnLabels();
	}
	
	private void loadColumnLabels() throws Exception {
		this.columnLabels = new ArrayList<String>();
		ResultSetMetaData meta = this.resultSet.getMetaData();
		int numColumns = meta.getColumnCount();
		for(int i = 1; i <= numColumns; i ++) {
			this.columnLabels.add(meta.getColumnLabel(i));
		}
	}
	
	public boolean next() throws Exception {
		this.rowIndex ++;
		return this.resultSet.next();
	}
	
	public void close() throws Exception {
		this.resultSet.close();
		if(this.statement != null)
			try {this.statement.close();} catch(Exception ignored) {}
	}
	
	public String getString(final String columnName) throws Exception {
		return this.getStringOrDefault(columnName, null);
	}
	
	public String getStringOrDefault(final String columnName, final String defaultValue) throws Exception {
		String resolvedColumnName = this.resolveColumn(columnName);
		if(ConfigUtil.isEmpty(resolvedColumnName))
			return defaultValue;
		// A SQL NULL falls back to defaultValue through ConfigUtil.orDefault.
		return ConfigUtil.orDefault(this.resultSet.getString(resolvedColumnName), defaultValue);
	}

	public boolean getBoolean(final String columnName) throws Exception {
		return this.getBooleanOrDefault(columnName, false);
	}
	
	public boolean getBooleanOrDefault(final String columnName, final boolean defaultValue) throws Exception {
		String resolvedColumnName = this.resolveColumn(columnName);
		if(ConfigUtil.isEmpty(resolvedColumnName))
			return defaultValue;
		// Unlike getIntOrDefault there is no null check, so a SQL NULL reads as JDBC's false, not
		// as defaultValue.
		return this.resultSet.getBoolean(resolvedColumnName);
	}

	
	public int getInt(final String columnName) throws Exception {
		// Gives -1 when the column is missing or NULL.
		return this.getIntOrDefault(columnName, -1);
	}
	
	public int getIntOrDefault(final String columnName, final int defaultValue) throws Exception {
		String resolvedColumnName = this.resolveColumn(columnName);
		if(ConfigUtil.isEmpty(resolvedColumnName))
			return defaultValue;
		// Needed because JDBC getInt returns 0 for NULL, which would otherwise hide the default.
		if(this.resultSet.getObject(resolvedColumnName) == null)
			return defaultValue;
		return this.resultSet.getInt(resolvedColumnName);
	}
	
	public Object getObject(final String columnName) throws Exception {
		String resolvedColumnName = this.resolveColumn(columnName);
		if(ConfigUtil.isEmpty(resolvedColumnName))
			return null;
		return this.resultSet.getObject(resolvedColumnName);
	}
	
	/**
	 * Returns the first label that matches, or null for an empty name or no match.
	 */
	private String resolveColumn(final String columnName) throws Exception {
		String resolvedColumn = null;
		if(this.columnLabels != null && !ConfigUtil.isEmpty(columnName)) {
			if(this.columnLabels.contains(columnName))
				resolvedColumn = columnName;
			else {
				for(int i = 0; i < this.columnLabels.size(); i ++) {
					if(ConfigUtil.sameName(this.columnLabels.get(i), columnName)) {
						resolvedColumn = this.columnLabels.get(i);
						break;
					}
				}
			}
		}
		return resolvedColumn;
	}
}
