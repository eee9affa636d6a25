/*
 * A GeneralDigest fixed to MD5, with an optional iv that is null by default.
 */
package DordeNor;

public class Md5Checksum extends GeneralDigest {

	public Md5Checksum() throws CryptoException {
		this(null);
	}

	public Md5Checksum(byte[] iv) throws CryptoException {
		super("MD5", iv);
	}
}
