package DordeNor;

/**
 * How a script calls a feed: the HTTP method (null: GET); with POST or PUT, the current item is the body.
 */
public class FeedAttributes
{
	public String method;
}
