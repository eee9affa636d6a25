package DordeNor;

/**
 * A keyword defined by <code>rsb:macro</code>: runs the macro's children with the attributes of
 * this element, evaluated, in the item <code>_macro</code>.
 */
public class CustomKeywordElement extends KeywordElement {

	private final OperationNode macro;

	public CustomKeywordElement(OperationNode node) {
		super(node, new TagNames(node.getTagName()));
		macro = KeywordRegistry.getKeywords().get(node.getKeywordName());
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		ItemData args = new ItemData("_macro");
		for (int i = 0; i < node.attributes.size(); i++) {
			XmlNode2 a = (XmlNode2) node.attributes.get(i);
			args.set(a.getName(), context.evaluate(a.getValue()));
		}
		context.setItem("_macro", args);
		context.runChildren(macro);
	}
}
