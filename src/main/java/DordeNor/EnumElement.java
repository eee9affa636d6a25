package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>rsb:enum</code>: runs its children once for each value of the attribute <code>attr</code>,
 * each attribute of the item <code>item</code>, or each part of <code>list</code> (split at
 * <code>separator</code>, a comma by default). In each round the default item holds
 * <code>_value</code>, <code>_attr</code>, <code>_index</code> (from 1) and <code>_last</code>.
 */
public class EnumElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("enum", "rsb:enum", "api:enum", "arc:enum");

	public EnumElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		if (attr("attr") == null && attr("item") == null && attr("list") == null) {
			throw new ErrorWithLocation(getName(), "One of the attributes attr, item or list is required.", node);
		}
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		List<String[]> pairs = new ArrayList<String[]>();
		if (attr("list") != null) {
			String separator = attr("separator") == null ? "," : value(context, "separator");
			for (String v : ConfigUtil.split(value(context, "list"), separator)) {
				pairs.add(new String[] { "", v });
			}
		} else if (attr("attr") != null) {
			String ref = value(context, "attr");
			for (String v : context.getValues(ref)) {
				pairs.add(new String[] { ref, v });
			}
		} else {
			ItemData item = context.getItem(value(context, "item"));
			for (String n : item.getNames()) {
				for (Object v : item.getAttrValues(n, false)) {
					pairs.add(new String[] { n, (String) v });
				}
			}
		}
		ItemData round = context.getItemData();
		try {
			for (int i = 0; i < pairs.size(); i++) {
				round.set("_attr", pairs.get(i)[0]);
				round.set("_value", pairs.get(i)[1]);
				round.set("_index", String.valueOf(i + 1));
				round.set("_last", String.valueOf(i == pairs.size() - 1));
				runRound(context, node, round);
			}
		} catch (BreakSignal signal) {
			if (signal.continues) {
				throw signal;
			}
		}
	}
}
