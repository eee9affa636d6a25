/*
 * A DigestBase fixed to MD5 and seeded, whose key names are parsed by KeyFactory2.
 */
package DordeNor;

class Md5Digest2 extends DigestBase {

	public Md5Digest2(final byte[] seed) throws DigestException {
		super("MD5", seed);
	}

	@Override
	protected Key parseKey(final String keyName) throws DigestException {
		return KeyFactory2.parse(keyName);
	}
}
