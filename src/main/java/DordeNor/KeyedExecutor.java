package DordeNor;

import java.util.List;

/**
 * A batch executor that reports the rows the data source returns for the changed rows (their keys).
 */
public interface KeyedExecutor {

	List getResultKeys() throws Exception;
}
