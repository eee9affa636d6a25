package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes form and file variables as a multipart/form-data body (RFC 7578) into a file.
 * The steps are run through {@link #setState}: 5 starts a new body (no parts, a new boundary),
 * 3 writes the parts to the output file.
 */
class MultipartRequestBuilder
{
	private static final byte[] CRLF = { '\r', '\n' };

	private final Vector parts = new Vector();
	private String boundary;
	private String outputFile = "";
	private long maxSize = -1;
	private boolean dontFoldHeaders = false;

	/**
	 * @param listener  not used: the builder reports no events
	 * @param session   not used: the body is written without a session
	 */
	MultipartRequestBuilder(Object listener, Object session)
	{
		boundary = newBoundary();
	}

	private static String newBoundary()
	{
		return "----=_Part_" + CodecUtil.uniqueId();
	}

	/**
	 * The largest body written, in bytes; -1 for no limit.
	 */
	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}

	public Vector getParts()
	{
		return parts;
	}

	public String getBoundary()
	{
		return boundary;
	}

	public void setOutputFile(String path)
	{
		outputFile = path == null ? "" : path;
	}

	/**
	 * DontFoldHeaders: when true, part header lines longer than 76 characters are not folded.
	 */
	public String config(ConfigAttribute pa)
	{
		if (pa.is("DontFoldHeaders"))
		{
			if (pa.isGet())
				return String.valueOf(dontFoldHeaders);
			dontFoldHeaders = ConfigUtil.toBoolean(pa.getValue(), false);
		}
		return "";
	}

	/**
	 * Runs a step: 3 writes the body, 5 starts a new one.
	 */
	public void setState(int step) throws CryptoException2
	{
		switch (step)
		{
			case 3:
				writeBody();
				break;
			case 5:
				parts.clear();
				boundary = newBoundary();
				break;
			default:
				throw new CryptoException2(201, "Invalid step " + step + ".");
		}
	}

	/**
	 * Drops the parts.
	 */
	public void release()
	{
		parts.clear();
	}

	private void writeBody() throws CryptoException2
	{
		if (outputFile.length() == 0)
			throw new CryptoException2(201, "No output file was set.");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try
		{
			for (int i = 0; i < parts.size(); i++)
				writePart(body, (FormVar) parts.elementAt(i));
			write(body, "--" + boundary + "--");
			body.write(CRLF);
		}
		catch (IOException e)
		{
			throw new CryptoException2(e, 303, "Could not read the file variable: " + e.getMessage());
		}
		if (maxSize >= 0 && body.size() > maxSize)
			throw new CryptoException2(201, "The body is larger than " + maxSize + " bytes.");
		try (OutputStream out = new FileOutputStream(outputFile))
		{
			body.writeTo(out);
		}
		catch (IOException e)
		{
			throw new CryptoException2(e, 304, "Could not write \"" + outputFile + "\": " + e.getMessage());
		}
	}

	private void writePart(ByteArrayOutputStream out, FormVar part) throws IOException
	{
		write(out, "--" + boundary);
		out.write(CRLF);
		String disposition = "Content-Disposition: form-data; name=\"" + part.getName() + "\"";
		byte[] data = part.getData();
		if (part instanceof FileVar)
		{
			FileVar file = (FileVar) part;
			if (file.getInput() == null && file.getPath().length() == 0)
				throw new IOException("No file was given for \"" + file.getName() + "\".");
			LocalFileTransfer2 source = new LocalFileTransfer2(0);
			source.openInput(file.getPath(), file.getInput(), file.getFileName());
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			try
			{
				while ((n = source.readBytes(buf)) > 0)
					content.write(buf, 0, n);
			}
			finally
			{
				source.closeStreams(false);
			}
			data = content.toByteArray();
			String name = file.getFileName().length() > 0 ? file.getFileName() : source.fileName;
			writeHeader(out, disposition + "; filename=\"" + name + "\"");
			writeHeader(out, "Content-Type: " + file.getContentType());
		}
		else
		{
			writeHeader(out, disposition);
		}
		if (part.getEncodingHeader().length() > 0)
			writeHeader(out, "Content-Transfer-Encoding: " + part.getEncodingHeader());
		out.write(CRLF);
		if (data == null)
			data = new byte[0];
		if (part.getEncodingMode() == 2)
			data = CodecUtil.encodeBase64(data, 0, data.length, true);
		else if (part.getEncodingMode() == 1)
			data = encodeQuotedPrintable(data);
		out.write(data);
		out.write(CRLF);
	}

	/**
	 * Writes a header line; one longer than 76 characters is folded at its "; " separators.
	 */
	private void writeHeader(ByteArrayOutputStream out, String line) throws IOException
	{
		if (!dontFoldHeaders && line.length() > 76)
		{
			String[] pieces = line.split("; ");
			StringBuilder folded = new StringBuilder(pieces[0]);
			int lineLength = pieces[0].length();
			for (int i = 1; i < pieces.length; i++)
			{
				if (lineLength + 2 + pieces[i].length() > 76)
				{
					folded.append(";\r\n\t");
					lineLength = 1;
				}
				else
				{
					folded.append("; ");
					lineLength += 2;
				}
				folded.append(pieces[i]);
				lineLength += pieces[i].length();
			}
			line = folded.toString();
		}
		write(out, line);
		out.write(CRLF);
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException
	{
		out.write(ConfigUtil.encode(text, "utf-8"));
	}

	/**
	 * Quoted-printable (RFC 2045 6.7): lines of at most 76 characters, soft breaks "=", CR LF kept.
	 */
	private static byte[] encodeQuotedPrintable(byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int lineLength = 0;
		for (int i = 0; i < data.length; i++)
		{
			int b = data[i] & 0xff;
			if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n')
			{
				out.write(CRLF, 0, 2);
				i++;
				lineLength = 0;
				continue;
			}
			boolean atLineEnd = i + 1 == data.length || (data[i + 1] == '\r' && i + 2 < data.length && data[i + 2] == '\n');
			boolean literal = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !atLineEnd);
			String text = literal ? String.valueOf((char) b) : String.format("=%02X", b);
			if (lineLength + text.length() > 75)
			{
				out.write('=');
				out.write(CRLF, 0, 2);
				lineLength = 0;
			}
			for (int k = 0; k < text.length(); k++)
				out.write(text.charAt(k));
			lineLength += text.length();
		}
		return out.toByteArray();
	}
}
