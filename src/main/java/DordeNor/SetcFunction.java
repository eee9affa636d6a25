/*
 * Represents a setc tag, whose keyword comes either from the tag node through the alias list or
 * from the explicit constructor argument. resolveValue prefers a literal value over the value
 * expression and falls back to an empty string. render emits a code keyword for a CodeWriter
 * visitor and a plain tag for any other visitor.
 */
package DordeNor;

public class SetcFunction extends VariableTagBase {

	static final TagNames aliases = new TagNames("setc", "rsb:setc", "api:setc", "arc:setc");

	private String keyword = null;

	public SetcFunction(OperationNode tagNode) throws ErrorWithLocation {
		super(tagNode);
		keyword = aliases.resolve(tagNode);
	}

	public SetcFunction(String keyword, String scope, String varName, String op, String varValue, String defVal) throws ErrorWithLocation {
		super (keyword, scope, varName, op, varValue, defVal);
		this.keyword = keyword;
	}

	@Override
	public String getKeyword() {
		return keyword;
	}

	@Override
	protected String resolveValue(RequestContext context) throws ServiceException {
		String value = "";
		if (this.varValue == null && this.valueExpression != null) {
			value = this.valueExpression.getStringValue();
		} else if (this.varValue != null) {
			value = this.varValue;
		}
		return value;
	}

	@Override
	public void render(ScriptVisitor off) throws ServiceException {
		if (off instanceof CodeWriter) {
			renderKeyword((CodeWriter)off, "RSBSetcKeyWord");
		}
		else {
			off.visitTag(getKeyword());
		}
	}
}
