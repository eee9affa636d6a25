package DordeNor;

/**
 * The base of the certificate store and message components: the component that owns it and the
 * settings they share.
 */
public class BaseStore
{
	public static final byte[] EMPTY_BYTES = CodecUtil.EMPTY_BYTES;

	/**
	 * Whether only FIPS 140-2 approved algorithms may be used (the -Dcdata.fips=true system property).
	 */
	public static boolean fipsMode = Boolean.getBoolean("cdata.fips");

	/**
	 * Whether MD5 may not be used; so in FIPS mode.
	 */
	public static boolean md5Disabled = fipsMode;

	protected final Object owner;
	protected final Object lock = new Object();

	public BaseStore(Object owner)
	{
		this.owner = owner;
	}
}
