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

	/**
	 * The line end of MIME text.
	 */
	public static final String LINE_END = "\r\n";

	/**
	 * What ends the body of a MIME part before the boundary that follows it.
	 */
	public static final String PART_END = "\r\n";

	/**
	 * The empty line between the headers and the body of a MIME part.
	 */
	public static final byte[] BOUNDARY_MARK = { 13, 10, 13, 10 };

	/**
	 * A bare line feed, and the line end it is made into when line endings are fixed.
	 */
	public static final byte[] CRLF_PREFIX = { 10 };
	public static final byte[] CRLF_SUFFIX = { 13, 10 };

	/**
	 * The encoding of a certificate that is not given.
	 */
	public static final byte[] NO_CERT_BYTES = EMPTY_BYTES;

	protected final Object owner;
	protected final Object lock = new Object();

	public BaseStore(Object owner)
	{
		this.owner = owner;
	}
}
