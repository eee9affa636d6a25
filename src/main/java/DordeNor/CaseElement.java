package DordeNor;

/**
 * <code>rsb:case</code>: inside <code>rsb:select</code>: the children run when the selected value equals <code>value</code>.
 */
public class CaseElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("case", "rsb:case", "api:case", "arc:case");

	public CaseElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("value");
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		context.runChildren(node);
	}

	public boolean matches(RequestContext context, String selected) throws ServiceException {
		for (String v : ConfigUtil.split(value(context, "value"), "|")) {
			if (v.equals(selected)) {
				return true;
			}
		}
		return false;
	}
}
