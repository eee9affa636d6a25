package DordeNor;

/**
 * <code>rsb:notnull</code>: runs its children when the attribute is set and not empty.
 */
public class NotNullElement extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("notnull", "rsb:notnull", "api:notnull", "arc:notnull");

	public NotNullElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		String[] v = attrValues(context);
		return v.length > 0 && v[0] != null && v[0].length() > 0;
	}
}
