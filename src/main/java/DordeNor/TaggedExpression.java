/*
 * TableSource that carries a label and visits nothing. clone builds a copy through the private
 * context-only constructor and then fills it with copyFrom.
 */
package DordeNor;

public class TaggedExpression extends TableSource
{
	String label;
	
	public TaggedExpression(String label, ApiContext context)
	{
		super(context);
		this.label = label;
	}

	private TaggedExpression(ApiContext context)
	{
		super(context);
	}

	public String getLabel()
	{
		return label;
	}

	@Override
	public void accept(Visitor visitor) throws Exception
	{
	}

	@Override
	public Object clone()
	{
		TaggedExpression copy = new TaggedExpression(null);
		copy.copyFrom(this);
		return copy;
	}
	
	@Override
	protected void copyFrom(TableSource source)
	{
		super.copyFrom(source);
		// copyFrom expects another TaggedExpression; any other TableSource fails the cast with
		// ClassCastException.
		label = ((TaggedExpression)source).label;
	}
}
