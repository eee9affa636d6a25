package DordeNor;

import java.util.List;

/**
 * <code>rsb:pop item="name"</code>: takes the last row pushed back out of the rows of the script
 * into the item (the default item if none).
 */
public class PopElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("pop", "rsb:pop", "api:pop", "arc:pop");

	public PopElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		List<ConfigSource> rows = context.getRows();
		if (rows.isEmpty()) {
			throw new ErrorWithLocation(getName(), "There is no row to pop.", node);
		}
		ConfigSource row = rows.remove(rows.size() - 1);
		ItemData target = attr("item") == null ? context.getItemData() : context.getItem(value(context, "item"));
		target.copyFrom(row, false);
	}
}
