package DordeNor;

/**
 * AES in the counter mode of WinZip AES: a little-endian counter from 1, encrypted, XORed with the data.
 */
class AesCtrCipher
{
	private final int[] roundKeys = new int[64];
	private final int rounds;
	private final byte[] counter = new byte[16];

	AesCtrCipher(byte[] key)
	{
		rounds = DctTransform.loadTables(key, roundKeys, new int[64]);
	}

	/**
	 * Encrypts (or decrypts) the data, a block at a time.
	 */
	public void apply(byte[] data)
	{
		for (int offset = 0; offset < data.length; offset += 16)
		{
			int carry = 0;
			while (carry < 16 && ++counter[carry] == 0)
			{
				carry++;
			}
			byte[] keystream = counter.clone();
			DctTransform.transform(keystream, roundKeys, rounds);
			for (int i = 0; i < 16 && offset + i < data.length; i++)
			{
				data[offset + i] ^= keystream[i];
			}
		}
	}
}
