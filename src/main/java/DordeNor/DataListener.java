package DordeNor;

import java.util.ArrayList;

/**
 * Receives what a {@link SoapHandler} reads from a response: first the columns it maps (one item per
 * named path, with <code>name</code> and <code>xpath</code>), then each record. The record's values
 * are in <code>record.getParams()</code> (the same item as its output row); the listener pushes it, or
 * marks it complete to have it pushed.
 */
public interface DataListener {

	void onColumns(ArrayList<ConfigSource> columns) throws ServiceException;

	void onRecord(RequestParams record) throws ServiceException;
}
