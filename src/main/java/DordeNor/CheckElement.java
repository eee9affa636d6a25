package DordeNor;

/**
 * <code>rsb:check</code>: fails when the attribute <code>attr</code> is not set, with the message <code>desc</code> if given.
 */
public class CheckElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("check", "rsb:check", "api:check", "arc:check");

	public CheckElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("attr");
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		String ref = value(context, "attr");
		if (context.getValues(ref).length == 0) {
			String desc = attr("desc") == null ? "The attribute " + ref + " is required." : value(context, "desc");
			throw new ErrorWithLocation(getName(), desc, node);
		}
	}
}
