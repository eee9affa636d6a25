package DordeNor;

/**
 * <code>rsb:operation</code>: runs its children when the script runs for the method named in <code>name</code> (any method if none).
 */
public class OperationElement extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("operation", "rsb:operation", "api:operation", "arc:operation");

	public OperationElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		String method = value(context, "name");
		if (method == null) {
			return true;
		}
		for (String m : ConfigUtil.split(method, ",")) {
			if (m.trim().equalsIgnoreCase(context.getMethod())) {
				return true;
			}
		}
		return false;
	}
}
