package DordeNor;

/**
 * <code>rsb:match</code>: runs its children when the value (or the attribute) matches the regular expression <code>pattern</code>.
 */
public class MatchCondition extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("match", "rsb:match", "api:match", "arc:match");

	public MatchCondition(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("pattern");
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		String v = attr("value") != null ? value(context, "value") : (attrValues(context).length > 0 ? attrValues(context)[0] : null);
		return v != null && java.util.regex.Pattern.compile(value(context, "pattern")).matcher(v).find();
	}
}
