package DordeNor;

/**
 * <code>rsb:set</code>: sets an attribute to a value whose expressions are evaluated.
 */
public class SetElement extends VariableTagBase {

	static final TagNames KEYWORDS = new TagNames("set", "rsb:set", "api:set", "arc:set");

	private final String keyword;

	public SetElement(OperationNode node) throws ErrorWithLocation {
		super(node);
		keyword = KEYWORDS.resolve(node);
	}

	@Override
	public String getKeyword() {
		return keyword;
	}

	@Override
	protected String resolveValue(RequestContext context) throws ServiceException {
		return varValue != null ? context.evaluate(varValue) : valueExpression.evaluate(context);
	}

	@Override
	public void render(ScriptVisitor off) throws ServiceException {
		if (off instanceof CodeWriter) {
			renderKeyword((CodeWriter) off, "RSBSetKeyWord");
		} else {
			off.visitTag(getKeyword());
		}
	}
}
