package DordeNor;

/**
 * <code>rsb:macro name="x"</code>: defines the keyword <code>rsb:x</code>, which runs the children
 * of the macro with the attributes of its own element in the item <code>_macro</code>.
 */
public class MacroElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("macro", "rsb:macro", "api:macro", "arc:macro");

	public MacroElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		String macro = required("name");
		for (String prefix : TagNames.PREFIXES) {
			KeywordRegistry.getKeywords().put(prefix + ":" + macro, node);
		}
	}

	@Override
	protected void run(RequestContext context) {
	}
}
