package DordeNor;

/**
 * The random number generator of the runtime ({@link java.security.SecureRandom}).
 */
public class DefaultRandom extends RandomSource
{
	@Override
	public void nextBytes(byte[] data, int offset, int count)
	{
		CipherFactory.nextBytes(data, offset, count);
	}
}
