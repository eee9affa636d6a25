package DordeNor;

/**
 * <code>rsb:null</code>: runs its children when the attribute is not set or empty.
 */
public class IsNullElement extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("null", "rsb:null", "api:null", "arc:null");

	public IsNullElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		String[] v = attrValues(context);
		return v.length == 0 || v[0] == null || v[0].length() == 0;
	}
}
