package DordeNor;

/**
 * <code>rsb:finally</code>: inside <code>rsb:try</code>: the children run after the try, whether it failed or not.
 */
public class FinallyElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("finally", "rsb:finally", "api:finally", "arc:finally");

	public FinallyElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		context.runChildren(node);
	}
}
