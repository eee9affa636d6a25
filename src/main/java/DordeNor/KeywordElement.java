package DordeNor;

/**
 * Base of the keyword elements of a script (<code>rsb:set</code>, <code>rsb:call</code>, ...): an
 * element made for one node that reads the node's attributes and runs its children.
 */
public abstract class KeywordElement implements ReplyHandler {

	protected final OperationNode node;
	protected final String name;

	protected KeywordElement(OperationNode node, TagNames names) {
		this.node = node;
		this.name = names.nameOf(node);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void handleResponse(RequestContext context) throws ServiceException {
		context.setPosition(node.position);
		context.push(this);
		try {
			run(context);
		} finally {
			context.pop(this);
		}
	}

	@Override
	public void handleEvent(ScriptVisitor visitor) throws ServiceException {
		visitor.visitTag(getName());
	}

	protected abstract void run(RequestContext context) throws ServiceException;

	/**
	 * Returns the attribute as written, or null.
	 */
	protected String attr(String attrName) {
		return node.getAttribute(attrName);
	}

	/**
	 * Returns the attribute, failing at parse time when it is missing.
	 */
	protected String required(String attrName) throws ErrorWithLocation {
		String v = attr(attrName);
		if (v == null) {
			throw new ErrorWithLocation(getName(), "The attribute " + attrName + " is required.", node);
		}
		return v;
	}

	/**
	 * Returns the attribute with its expressions evaluated, or null.
	 */
	protected String value(RequestContext context, String attrName) throws ServiceException {
		String v = attr(attrName);
		return v == null ? null : context.evaluate(v);
	}

	/**
	 * Returns the text inside the element.
	 */
	protected String bodyText() {
		return node.getText();
	}

	/**
	 * Runs the children with <code>item</code> as the default item, as a loop round: a
	 * <code>rsb:continue</code> ends the round, a <code>rsb:break</code> is passed on.
	 */
	protected static void runRound(RequestContext context, OperationNode node, ItemData item) throws ServiceException {
		context.pushDefault(item);
		try {
			context.runChildren(node);
		} catch (BreakSignal signal) {
			if (!signal.continues) {
				throw signal;
			}
		} finally {
			context.popDefault();
		}
	}
}
