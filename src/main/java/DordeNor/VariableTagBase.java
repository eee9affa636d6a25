package DordeNor;

/**
 * Base of the elements that set an attribute (<code>rsb:set</code>, <code>rsb:setc</code>):
 * <code>attr</code> names it (<code>item.attr</code>, or with <code>item</code>), <code>value</code>
 * or the element's text gives the value, <code>default</code> stands in for an empty value and
 * <code>op="append"</code> adds a value instead of replacing them.
 */
public abstract class VariableTagBase implements ReplyHandler {

	protected OperationNode node = null;
	protected String scope;
	protected String varName;
	protected String op;
	protected String varValue;
	protected String defVal;
	protected AttributeValue valueExpression = null;

	protected VariableTagBase(OperationNode node) throws ErrorWithLocation {
		this.node = node;
		this.scope = node.getAttribute("item");
		this.varName = node.getAttribute("attr");
		this.op = node.getAttribute("op");
		this.varValue = node.getAttribute("value");
		this.defVal = node.getAttribute("default");
		if (varName == null) {
			throw new ErrorWithLocation(node.getTagName(), "The attribute attr is required.", node);
		}
		if (varValue == null) {
			valueExpression = new AttributeValue(node.getText().trim(), node);
		}
	}

	protected VariableTagBase(String keyword, String scope, String varName, String op, String varValue, String defVal) throws ErrorWithLocation {
		this.scope = scope;
		this.varName = varName;
		this.op = op;
		this.varValue = varValue;
		this.defVal = defVal;
	}

	public abstract String getKeyword();

	/**
	 * Returns the value to set, before the default is applied.
	 */
	protected abstract String resolveValue(RequestContext context) throws ServiceException;

	public abstract void render(ScriptVisitor off) throws ServiceException;

	@Override
	public String getName() {
		return getKeyword();
	}

	@Override
	public void handleResponse(RequestContext context) throws ServiceException {
		if (node != null) {
			context.setPosition(node.position);
		}
		context.push(this);
		try {
			String value = resolveValue(context);
			if ((value == null || value.length() == 0) && defVal != null) {
				value = context.evaluate(defVal);
			}
			String attrName = context.evaluate(varName);
			String reference = scope == null ? attrName : context.evaluate(scope) + "." + attrName;
			if ("append".equalsIgnoreCase(op)) {
				context.setValue(reference + "#", value);
			} else {
				context.setValue(reference, value);
			}
		} finally {
			context.pop(this);
		}
	}

	@Override
	public void handleEvent(ScriptVisitor visitor) throws ServiceException {
		render(visitor);
	}

	/**
	 * Writes the statement that runs the element through the keyword class named.
	 */
	protected void renderKeyword(CodeWriter writer, String keywordClass) throws ServiceException {
		if (node != null) {
			writer.appendSource(node).newLine();
		}
		writer.append(keywordClass).append(".Exec(");
		writer.appendNew(keywordClass, getKeyword(), scope, varName, op, varValue, defVal).append(", ");
		writer.appendContext().append(")").endStatement();
	}
}
