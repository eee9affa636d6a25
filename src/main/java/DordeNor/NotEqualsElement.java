package DordeNor;

/**
 * <code>rsb:notequals</code>: runs its children when the attribute does not equal the value.
 */
public class NotEqualsElement extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("notequals", "rsb:notequals", "api:notequals", "arc:notequals");

	public NotEqualsElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("attr");
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		return !valueEquals(context);
	}
}
