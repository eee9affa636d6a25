package DordeNor;

/**
 * <code>rsb:throw</code>: fails with the error <code>code</code> and the message <code>desc</code>.
 */
public class ThrowElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("throw", "rsb:throw", "api:throw", "arc:throw");

	public ThrowElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		String code = attr("code") == null ? getName() : value(context, "code");
		String desc = attr("desc") == null ? context.evaluate(bodyText().trim()) : value(context, "desc");
		throw new ErrorWithLocation(code, desc, node);
	}
}
