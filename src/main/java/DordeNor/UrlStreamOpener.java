package DordeNor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens the resource of a URL for reading.
 */
class UrlStreamOpener
{
	/**
	 * The content of the URL; mode must be "r"; the content is read as bytes, binary or not.
	 */
	public InputStream open(String url, String mode, boolean binary) throws IOException
	{
		if (!"r".equals(mode))
		{
			throw new IOException("A URL can only be opened for reading.");
		}
		return new URL(url).openStream();
	}
}
