package DordeNor;

/**
 * <code>rsb:unset</code>: removes the attribute <code>attr</code> (of <code>item</code>, or the default item).
 */
public class UnsetElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("unset", "rsb:unset", "api:unset", "arc:unset");

	public UnsetElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("attr");
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		String ref = value(context, "attr");
		String item = value(context, "item");
		context.removeValue(item == null ? ref : item + "." + ref);
	}
}
