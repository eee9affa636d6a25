package DordeNor;

/**
 * <code>rsb:info</code>: describes the script (read by OperationInfo); at run time it puts the <code>default</code> of each <code>input</code> not given into the input item, and fails when a <code>required</code> one is missing.
 */
public class InfoElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("info", "rsb:info", "api:info", "arc:info");

	public InfoElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		ItemData in = context.getContextItem();
		for (int i = 0; i < node.children.size(); i++) {
			OperationNode c = (OperationNode) node.children.get(i);
			if (!"input".equalsIgnoreCase(c.getKeyword())) {
				continue;
			}
			String inputName = c.getAttribute("name");
			if (inputName == null || in.getValue(inputName) != null) {
				continue;
			}
			String def = c.getAttribute("default");
			if (def != null) {
				in.set(inputName, def);
			} else if ("true".equalsIgnoreCase(c.getAttribute("required"))) {
				throw new ErrorWithLocation(getName(), "The input " + inputName + " is required.", c);
			}
		}
	}
}
