package DordeNor;

/**
 * <code>rsb:restrict</code>: runs its children only for the users named in <code>user</code> (the <code>_user</code> attribute of the input).
 */
public class RestrictElement extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("restrict", "rsb:restrict", "api:restrict", "arc:restrict");

	public RestrictElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		String users = value(context, "user");
		String user = context.getContextItem().getValue("_user");
		if (users == null) {
			return true;
		}
		for (String u : ConfigUtil.split(users, ",")) {
			if (u.trim().equalsIgnoreCase(user)) {
				return true;
			}
		}
		return false;
	}
}
