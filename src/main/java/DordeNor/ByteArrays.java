package DordeNor;

/**
 * The component base as the certificate manager and key classes name it, with the empty byte array;
 * see {@link BaseStore}. Its errors are thrown; the error of the running action is kept until its state
 * is reset.
 */
public class ByteArrays extends BaseStore
{
	public static final byte[] EMPTY = EMPTY_BYTES;

	/**
	 * Whether every store type goes through the Java key store classes (the UseJavaStores setting).
	 */
	protected boolean useJavaStores = false;

	private CodedException actionError = null;

	public ByteArrays(Object owner)
	{
		super(owner);
	}

	public static byte[] subArray(byte[] data, int offset, int length)
	{
		return CodecUtil.copyRange(data, offset, length);
	}

	/**
	 * Keeps the error as the one of the running action and throws it.
	 */
	protected void handleError(Exception error)
	{
		actionError = error instanceof CodedException ? (CodedException)error
			: new CertStoreException(error, CodedException.codeOf(error), CodedException.messageOf(error));
		throw actionError;
	}

	/**
	 * The error of the running action, null if none.
	 */
	public CodedException getActionError()
	{
		return actionError;
	}

	/**
	 * Forgets the error of the last action.
	 */
	protected void resetState()
	{
		actionError = null;
	}

	/**
	 * The bytes as text (UTF-8).
	 */
	protected String toText(byte[] data)
	{
		return CodecUtil.toText(data);
	}

	/**
	 * Gets or sets the setting named by the entry; subclasses handle their own settings and pass the
	 * others here.
	 */
	protected String getProperty(ConfigEntry property) throws ConfigException
	{
		if (property.hasName("UseJavaStores"))
		{
			if (property.isGet())
			{
				return String.valueOf(useJavaStores);
			}
			useJavaStores = property.getBoolean();
			return "";
		}
		throw new CertStoreException(702, "Unknown configuration setting: " + property.getName() + ".");
	}
}
