package DordeNor;

/**
 * <code>rsb:catch</code>: inside <code>rsb:try</code>: the children run when the error code matches <code>code</code> (any if none); <code>[_code]</code> and <code>[_message]</code> hold the error.
 */
public class CatchElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("catch", "rsb:catch", "api:catch", "arc:catch");

	public CatchElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		context.runChildren(node);
	}

	public boolean catches(RequestContext context, ServiceException error) throws ServiceException {
		String code = value(context, "code");
		return code == null || code.equals("*") || code.equalsIgnoreCase(error.getSource());
	}
}
