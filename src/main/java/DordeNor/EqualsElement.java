package DordeNor;

/**
 * <code>rsb:equals</code>: runs its children when the attribute equals the value.
 */
public class EqualsElement extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("equals", "rsb:equals", "api:equals", "arc:equals");

	public EqualsElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("attr");
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		return valueEquals(context);
	}
}
