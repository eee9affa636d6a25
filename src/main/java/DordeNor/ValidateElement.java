package DordeNor;

/**
 * <code>rsb:validate</code>: fails when the attribute <code>attr</code> does not match the regular expression <code>pattern</code>.
 */
public class ValidateElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("validate", "rsb:validate", "api:validate", "arc:validate");

	public ValidateElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("attr");
		required("pattern");
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		String ref = value(context, "attr");
		String[] v = context.getValues(ref);
		String pattern = value(context, "pattern");
		if (v.length == 0 || !java.util.regex.Pattern.compile(pattern).matcher(v[0]).matches()) {
			String desc = attr("desc") == null ? "The value of " + ref + " is not valid." : value(context, "desc");
			throw new ErrorWithLocation(getName(), desc, node);
		}
	}
}
