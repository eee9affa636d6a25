package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows a script pushes.
 */
public class ScriptHandler implements RequestContext.RowHandler {

	private final List<ItemData> rows = new ArrayList<ItemData>();

	@Override
	public void onRow(ItemData row) {
		rows.add(row);
	}

	public List<ItemData> getRows() {
		return rows;
	}
}
