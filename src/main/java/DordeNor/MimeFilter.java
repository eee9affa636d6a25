package DordeNor;

import java.util.Vector;

/**
 * Takes the MIME headers off the start of a message fed to it in pieces. A message that does not start
 * with a header line is passed on as it is. The headers tell whether the body is base64
 * ({@link #isChunked()}) or deflated ({@link #isCompressed()}).
 */
class MimeFilter
{
	private static final int MAX_HEADERS = 65536;

	private final ByteBuilder pending = new ByteBuilder();

	/**
	 * 0 while the start of the message is read, 1 once the headers are taken off or found missing.
	 */
	private int state = 0;
	private byte[] output = CodecUtil.EMPTY_BYTES;
	private int outputOffset = 0;
	private int outputLength = 0;
	private boolean chunked = false;
	private boolean compressed = false;

	/**
	 * Takes a piece of the message. Returns false when the piece goes on as it is; else the piece is
	 * replaced by {@link #output()} from {@link #outputOffset()}, {@link #outputLength()} bytes, which are
	 * none while the headers are read.
	 */
	public boolean filter(byte[] data, int offset, int count)
	{
		if (state != 0)
		{
			return false;
		}
		pending.append(data, offset, offset + count);
		byte[] start = pending.toByteArray();
		int lineEnd = ByteBuilder.indexOf(start, BaseStore.CRLF_PREFIX);
		if (!startsWithHeader(start, lineEnd < 0 ? start.length : lineEnd))
		{
			setOutput(start, 0);
			return true;
		}
		int end = ByteBuilder.indexOf(start, BaseStore.BOUNDARY_MARK);
		int separator = BaseStore.BOUNDARY_MARK.length;
		int bare = ByteBuilder.indexOf(start, new byte[] { 10, 10 });
		if (bare >= 0 && (end < 0 || bare < end))
		{
			end = bare;
			separator = 2;
		}
		if (end < 0)
		{
			if (start.length > MAX_HEADERS)
			{
				throw new MimeException(450, "The MIME headers are too long.");
			}
			output = CodecUtil.EMPTY_BYTES;
			outputOffset = 0;
			outputLength = 0;
			return true;
		}
		readHeaders(CodecUtil.toRawText(CodecUtil.copyRange(start, 0, end)).replace("\r\n", "\n").replace("\n", "\r\n"));
		setOutput(start, end + separator);
		return true;
	}

	/**
	 * Whether the first line of the data, up to the line end, is a header: a name of letters, digits and
	 * dashes, then a colon. As long as the line is not complete, whether it can still be one.
	 */
	private static boolean startsWithHeader(byte[] data, int lineEnd)
	{
		for (int i = 0; i < lineEnd; i++)
		{
			int c = data[i] & 0xff;
			if (c == ':')
			{
				return i > 0;
			}
			if (!(c == '-' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')))
			{
				return false;
			}
		}
		return lineEnd == data.length;
	}

	private void readHeaders(String text)
	{
		Vector headers = new Vector();
		HeaderParser.parseHeaders(headers, text);
		for (int i = 0; i < headers.size(); i++)
		{
			MimeHeader header = (MimeHeader)headers.get(i);
			String value = header.getValue().trim().toLowerCase();
			if (header.isNamed("Content-Transfer-Encoding") && value.equals("base64"))
			{
				chunked = true;
			}
			else if (header.isNamed("Content-Encoding") && value.equals("deflate"))
			{
				compressed = true;
			}
		}
	}

	private void setOutput(byte[] data, int offset)
	{
		output = data;
		outputOffset = offset;
		outputLength = data.length - offset;
		pending.clear();
		state = 1;
	}

	public byte[] output()
	{
		return output;
	}

	public int outputOffset()
	{
		return outputOffset;
	}

	public int outputLength()
	{
		return outputLength;
	}

	/**
	 * Whether the headers give the body in base64.
	 */
	public boolean isChunked()
	{
		return chunked;
	}

	/**
	 * Whether the headers give the body deflated.
	 */
	public boolean isCompressed()
	{
		return compressed;
	}

	/**
	 * Ends the message: the bytes still held when it ended inside what could be headers, else null.
	 */
	public byte[] flush()
	{
		if (state != 0 || pending.length() == 0)
		{
			return null;
		}
		state = 1;
		byte[] rest = pending.toByteArray();
		pending.clear();
		return rest;
	}
}
