package DordeNor;

import java.util.List;

/**
 * Receives the pages of rows a reader fetches, by their number.
 */
interface PageSink {

	void pushPage(int pageIndex, List<ConfigSource> content) throws Exception;
}
