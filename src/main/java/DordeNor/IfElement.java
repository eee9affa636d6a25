package DordeNor;

/**
 * <code>rsb:if</code>: runs its children when <code>attr</code> compared with <code>value</code> by <code>operator</code> (equals, notequals, isnull, isnotnull, contains, startswith, endswith, greaterthan, lessthan) holds.
 */
public class IfElement extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("if", "rsb:if", "api:if", "arc:if");

	public IfElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		String op = attr("operator") == null ? "equals" : value(context, "operator").toLowerCase();
		String[] v = attrValues(context);
		String a = v.length == 0 ? null : v[0];
		String b = value(context, "value");
		if (op.equals("isnull")) {
			return a == null || a.length() == 0;
		}
		if (op.equals("isnotnull")) {
			return a != null && a.length() > 0;
		}
		if (a == null || b == null) {
			return op.equals("notequals") ? a != b : false;
		}
		switch (op) {
		case "equals":
			return a.equals(b);
		case "notequals":
			return !a.equals(b);
		case "contains":
			return a.contains(b);
		case "startswith":
			return a.startsWith(b);
		case "endswith":
			return a.endsWith(b);
		case "greaterthan":
			return compare(a, b) > 0;
		case "lessthan":
			return compare(a, b) < 0;
		default:
			throw new ConfigException(getName(), "Unknown operator: " + op + ".");
		}
	}

	private static int compare(String a, String b) {
		try {
			return new java.math.BigDecimal(a.trim()).compareTo(new java.math.BigDecimal(b.trim()));
		} catch (NumberFormatException ex) {
			return a.compareTo(b);
		}
	}
}
