package DordeNor;

/**
 * <code>rsb:script</code>: runs its children when the script runs for one of the methods in <code>method</code> (any method if none).
 */
public class ScriptFrame extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("script", "rsb:script", "api:script", "arc:script");

	public ScriptFrame(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		String methods = value(context, "method");
		if (methods == null) {
			return true;
		}
		for (String m : ConfigUtil.split(methods, ",")) {
			if (m.trim().equalsIgnoreCase(context.getMethod())) {
				return true;
			}
		}
		return false;
	}
}
