package DordeNor;

/**
 * <code>rsb:attr</code>: sets the attribute <code>name</code> of the default item to <code>value</code>.
 */
public class AttrElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("attr", "rsb:attr", "api:attr", "arc:attr");

	public AttrElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
		required("name");
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		String v = attr("value") == null ? context.evaluate(bodyText().trim()) : value(context, "value");
		context.getItemData().setAttr(value(context, "name"), v);
	}
}
