package DordeNor;

/**
 * A script that can be run in a {@link RequestContext}.
 */
public interface Script {

	void execute(RequestContext context) throws ServiceException;

	String getPath();
}
