package DordeNor;

/**
 * <code>rsb:exists</code>: runs its children when the attribute is set.
 */
public class ExistsElement extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("exists", "rsb:exists", "api:exists", "arc:exists");

	public ExistsElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		return attrValues(context).length > 0;
	}
}
