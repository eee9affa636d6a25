package DordeNor;

/**
 * The fault a component reports, thrown to the caller of the component's wrapper with the component's
 * code and message.
 */
public class ComponentException extends CodedException
{
	public ComponentException(CodedException e)
	{
		super(e, e.getCode(), e.getMessage());
	}
}
