package DordeNor;

/**
 * A feed a script calls: it pushes the feed's items as rows of the script's context.
 */
public interface FeedSource
{
	/**
	 * Sets the path of the feed, below the source's base.
	 */
	void setPath(String path);

	/**
	 * Gets the feed into the context; mayHaveData tells whether the context's item may hold data for it.
	 */
	void execute(RequestContext requestContext, boolean mayHaveData) throws ConfigException;

	/**
	 * The description of the feed's inputs and outputs.
	 */
	OperationInfo getInfo(RequestContext requestContext) throws ConfigException;
}
