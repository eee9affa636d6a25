package DordeNor;

import java.util.List;

/**
 * A source of the rows of a request: opened once, then read whole.
 */
public interface ResultSupplier {

	void open() throws Exception;

	List<ConfigSource> fetchAll() throws Exception;
}
