package DordeNor;

/**
 * A form variable of a multipart/form-data request: its name and value, the value's bytes as they
 * are sent, and how the part is encoded (encoding mode 0 7bit, 1 quoted-printable, 2 base64, 3 8bit,
 * 4 binary) with the Content-Transfer-Encoding header written for it ("" for none).
 */
public class FormVar
{
	private String name = "";
	private String value = "";
	private byte[] data = null;
	private String contentTransferEncoding = "";
	private int encodingMode = 0;
	private String encodingHeader = "";

	public FormVar()
	{
	}

	public FormVar(String name, String value)
	{
		this.name = name == null ? "" : name;
		this.value = value == null ? "" : value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	/**
	 * True when the value is 7-bit text, which needs no transfer encoding.
	 */
	public boolean isPlain()
	{
		for (int i = 0; i < value.length(); i++)
		{
			if (value.charAt(i) > 127)
				return false;
		}
		return true;
	}

	public String getContentTransferEncoding()
	{
		return contentTransferEncoding;
	}

	/**
	 * Sets the transfer encoding by name; the encoding mode follows it.
	 */
	public void setContentTransferEncoding(String encoding)
	{
		contentTransferEncoding = encoding == null ? "" : encoding.trim();
		if (contentTransferEncoding.equalsIgnoreCase("quoted-printable"))
			encodingMode = 1;
		else if (contentTransferEncoding.equalsIgnoreCase("base64"))
			encodingMode = 2;
		else if (contentTransferEncoding.equalsIgnoreCase("8bit"))
			encodingMode = 3;
		else if (contentTransferEncoding.equalsIgnoreCase("binary"))
			encodingMode = 4;
		else
			encodingMode = 0;
	}

	public int getEncodingMode()
	{
		return encodingMode;
	}

	public void setEncodingMode(int encodingMode)
	{
		this.encodingMode = encodingMode;
	}

	public String getEncodingHeader()
	{
		return encodingHeader;
	}

	public void setEncodingHeader(String encodingHeader)
	{
		this.encodingHeader = encodingHeader == null ? "" : encodingHeader;
	}
}
