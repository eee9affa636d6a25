/*
 * Resettable result source offering line reads, a more-input check, records, warnings and table
 * metadata.
 */
package DordeNor;

import java.util.List;

public interface ResultSource 
{
	void reset() throws Exception;
	
	boolean hasMore() throws Exception;

	String readLine() throws Exception;
	
	List<ConfigSource> getRecords() throws Exception;

	List<ConfigSource> getWarnings() throws Exception;

	TableMeta getResultSet() throws Exception;
}
