package DordeNor;

/**
 * <code>rsb:map</code>: copies attributes from the item <code>from</code> to the item <code>to</code>; <code>map</code> lists <code>target=source</code> pairs (all attributes if none).
 */
public class MapElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("map", "rsb:map", "api:map", "arc:map");

	public MapElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("from");
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		ItemData from = context.getItem(value(context, "from"));
		ItemData to = attr("to") == null ? context.getItemData() : context.getItem(value(context, "to"));
		String map = value(context, "map");
		if (map == null) {
			to.copyFrom(from, false);
			return;
		}
		for (String pair : ConfigUtil.split(map, ",")) {
			int eq = pair.indexOf('=');
			String target = (eq < 0 ? pair : pair.substring(0, eq)).trim();
			String source = (eq < 0 ? pair : pair.substring(eq + 1)).trim();
			java.util.Vector v = from.getAttrValues(source, true);
			if (v != null) {
				to.setAttrValues(target, v);
			}
		}
	}
}
