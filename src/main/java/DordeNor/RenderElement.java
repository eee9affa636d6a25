package DordeNor;

/**
 * <code>rsb:render</code>: adds <code>value</code> (or its text) to the text the script renders.
 */
public class RenderElement extends KeywordElement {

	static final TagNames KEYWORDS = new TagNames("render", "rsb:render", "api:render", "arc:render");

	public RenderElement(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected void run(RequestContext context) throws ServiceException {
		context.output.append(attr("value") == null ? context.evaluate(bodyText()) : value(context, "value"));
	}
}
