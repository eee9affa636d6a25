package DordeNor;

import java.util.Iterator;

/**
 * Reads the rows of a query of the script engine one after the other, a page of rows fetched at a time.
 */
public interface ResultReader extends Iterable<ConfigSource> {

	int getRowIndex();

	void setRowIndex(int rowIndex) throws ConfigException;

	int getFetchSize();

	void setFetchSize(int fetchSize) throws ConfigException;

	int getPageSize();

	void setPageSize(int pageSize) throws ConfigException;

	/**
	 * Moves to the next row; false after the last one.
	 */
	boolean advance() throws ConfigException;

	boolean advanceBy(int increment) throws ConfigException;

	ConfigSource readRow() throws ConfigException;

	/**
	 * The next row, without moving to it.
	 */
	ConfigSource peekRow() throws ConfigException;

	void setParams(Request3 data) throws ConfigException;

	void close() throws ConfigException;

	/**
	 * Closes the reader after an error, which is passed on to the query.
	 */
	void closeWithError(ConfigException e) throws ConfigException;

	ConfigSource getLastRow() throws ConfigException;

	boolean isDone();

	@Override
	Iterator<ConfigSource> iterator();
}
