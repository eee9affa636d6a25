package DordeNor;

/**
 * Base of the elements that run their children only when a test holds; a following
 * <code>rsb:else</code> runs when it did not.
 */
public abstract class ConditionElement extends KeywordElement {

	protected ConditionElement(OperationNode node, TagNames names) {
		super(node, names);
	}

	protected abstract boolean test(RequestContext context) throws ServiceException;

	@Override
	protected void run(RequestContext context) throws ServiceException {
		boolean holds = test(context);
		if (holds) {
			context.runChildren(node);
		}
		context.lastCondition = holds;
	}

	/**
	 * Returns the values the <code>attr</code> attribute refers to.
	 */
	protected String[] attrValues(RequestContext context) throws ServiceException {
		String ref = attr("attr");
		if (ref == null) {
			ref = attr("item") == null ? attr("name") : attr("item") + "." + attr("name");
		}
		return ref == null ? new String[0] : context.getValues(context.evaluate(ref));
	}

	/**
	 * Compares the first value of <code>attr</code> with <code>value</code>
	 * (<code>case="ignore"</code> ignores case).
	 */
	protected boolean valueEquals(RequestContext context) throws ServiceException {
		String[] v = attrValues(context);
		String expected = value(context, "value");
		if (v.length == 0 || expected == null) {
			return v.length == 0 && expected == null;
		}
		return "ignore".equalsIgnoreCase(attr("case")) ? v[0].equalsIgnoreCase(expected) : v[0].equals(expected);
	}
}
