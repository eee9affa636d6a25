package DordeNor;

/**
 * <code>rsb:continue</code>: ends the current round of the enclosing loop.
 */
public class ContinueElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("continue", "rsb:continue", "api:continue", "arc:continue");

	public ContinueElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		throw new BreakSignal(node, true);
	}
}
