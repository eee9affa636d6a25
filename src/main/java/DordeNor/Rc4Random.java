package DordeNor;

/**
 * Random bytes from the RC4 keystream of a random 256-bit key.
 */
public class Rc4Random extends RandomSource
{
	private final Rc4Cipher keystream = new Rc4Cipher();

	public Rc4Random()
	{
		keystream.setKey(CipherFactory.randomBytes(32));
	}

	@Override
	public void nextBytes(byte[] data, int offset, int count)
	{
		byte[] bytes = new byte[count];
		keystream.crypt(bytes);
		System.arraycopy(bytes, 0, data, offset, count);
	}
}
