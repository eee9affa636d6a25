package DordeNor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * The name of the local copy of a file fetched from a URL: the SHA-256 of the URL, with the extension of the
 * URL's file.
 */
class CacheNameBuilder
{
	private String source = "";

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getFileName() throws NoSuchAlgorithmException
	{
		String path = source.replaceAll("[?#].*$", "");
		int dot = path.lastIndexOf('.');
		String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(hash) + extension;
	}
}
