package DordeNor;

/**
 * The AES block function (FIPS 197), Rijndael ({@link BlockCipherTable}) on 16-byte blocks: key expansion
 * into round keys and the encryption and decryption of one block with them.
 */
final class DctTransform
{
	private DctTransform()
	{
	}

	/**
	 * Expands a 16, 24 or 32-byte key into the round keys for encryption and, in reverse round order, for
	 * decryption (each array at least 60 words); returns the number of rounds.
	 */
	static int loadTables(byte[] key, int[] encryptKeys, int[] decryptKeys)
	{
		if (key.length != 16 && key.length != 24 && key.length != 32)
		{
			throw new CryptoOpException(311, "Invalid key size.");
		}
		return BlockCipherTable.expandKey(key, 16, encryptKeys, decryptKeys);
	}

	/**
	 * Encrypts the first 16 bytes of the block in place.
	 */
	static void transform(byte[] block, int[] encryptKeys, int rounds)
	{
		BlockCipherTable.cryptBlock(block, encryptKeys, rounds, 16);
	}

	/**
	 * Decrypts the first 16 bytes of the block in place with the decryption round keys.
	 */
	static void inverseTransform(byte[] block, int[] decryptKeys, int rounds)
	{
		BlockCipherTable.inverseBlock(block, decryptKeys, rounds, 16);
	}
}
