package DordeNor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RemoteFeedSource implements FeedSource
{
    private String path = "";
    private FeedResponseParser responseReader = null;
    private String baseUrl = "";
    private URLConnection con = null;

    /**
     * Constructs a new remote feed source with the given base url.
     *
     * @param baseUrl The base URL for the remote feed source.
     */
	public RemoteFeedSource(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

    /**
     * Sets the path
     *
     * @param path The path.
     */
	@Override
	public void setPath(String path)
	{
		this.path = path;
	}

    /**
     * Executes a remote feed call using the given request context.
     *
     * @param requestContext The RequestContext.
     * @param mayHaveData Not used by this implementation.
     * @throws ConfigException If any error occurs during execution of the call.
     */
	@Override
	public void execute(RequestContext requestContext, boolean mayHaveData) throws ConfigException
	{
        String fullPath = baseUrl + path;

        try
        {
            FeedAttributes feedAttr = requestContext.feeds.get(RsbUtils.getFeedKey(fullPath));

            URL url = new URL(fullPath);
            con = url.openConnection();
            responseReader = new FeedResponseParser(requestContext);

            /* Get data if any */
            ItemData data = requestContext.getItemData();

            if (feedAttr != null)
            {
                if (feedAttr.method != null)
                {
                    if ("POST".equals(feedAttr.method) || "PUT".equals(feedAttr.method))
                    {
                        ((HttpURLConnection)con).setRequestMethod(feedAttr.method);
                        writePostBody(data);
                    }
                }
            }

            BufferedReader response = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
            String line;

            while ((line = response.readLine()) != null)
            {
                responseReader.parseLine(line);
            }

            if (responseReader.getErrorCode() != null)
            {
			    throw new ConfigException(responseReader.getErrorCode(), responseReader.getErrorMessage());
            }
        }
        catch (ConfigException e)
        {
            throw e;
        }
        catch (DordeNor.ApplicationException e)
        {
            throw new ConfigException("rsb:remote_feed_call", "Failed to get the feed '" + fullPath + "' because of the " +
                    "following error. " + e.getMessage());
        }
        catch (Exception e)
        {
            throw new ConfigException("rsb:remote_feed_call", "Failed to get the feed '" + fullPath + "' because of the " +
                    "following error. " + e.getMessage());
        }
	}

    /**
     * Gets metadata for a query.
     *
     * @param requestContext RequestContext.
     * @return Operation info.
     * @throws ConfigException Always thrown, info is not available for remote calls.
     */
	@Override
	public OperationInfo getInfo(RequestContext requestContext) throws ConfigException
	{
		throw new ConfigException("info_not_available", "Info is not available for remote calls.");
	}

    private void writePostBody(ItemData data) throws Exception
    {
        con.setDoOutput(true);
        OutputStreamWriter output = new OutputStreamWriter(con.getOutputStream());

        output.write(RsbUtils.toRequestBody(data));
        output.close();
    }
}
