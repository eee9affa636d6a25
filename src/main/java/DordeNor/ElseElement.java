package DordeNor;

/**
 * <code>rsb:else</code>: runs its children when the condition element before it did not hold.
 */
public class ElseElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("else", "rsb:else", "api:else", "arc:else");

	public ElseElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		if (!context.lastCondition) {
			context.runChildren(node);
		}
		context.lastCondition = true;
	}
}
