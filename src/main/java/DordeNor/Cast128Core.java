package DordeNor;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * The CAST-128 block function (RFC 2144) on a key schedule of 16 masking keys and 16 rotation keys, with
 * the key schedule and the round functions of Bouncy Castle's CAST5 engine.
 */
final class Cast128Core extends CAST5Engine
{
	private static final Cast128Core ROUNDS = new Cast128Core();

	private Cast128Core()
	{
	}

	/**
	 * Fills the masking and rotation keys of the key (5 to 16 bytes) and returns the number of rounds:
	 * 12 for keys of up to 80 bits, else 16.
	 */
	static int expandKey(byte[] key, int[] maskingKeys, byte[] rotationKeys)
	{
		Cast128Core core = new Cast128Core();
		core.setKey(key);
		for (int i = 0; i < 16; i++)
		{
			maskingKeys[i] = core._Km[i + 1];
			rotationKeys[i] = (byte)(core._Kr[i + 1] & 0x1f);
		}
		return key.length <= 10 ? 12 : 16;
	}

	private int round(int i, int data, int[] maskingKeys, byte[] rotationKeys)
	{
		switch (i % 3)
		{
			case 0:
				return F1(data, maskingKeys[i], rotationKeys[i]);
			case 1:
				return F2(data, maskingKeys[i], rotationKeys[i]);
			default:
				return F3(data, maskingKeys[i], rotationKeys[i]);
		}
	}

	/**
	 * Encrypts the 8-byte block in place.
	 */
	static void encryptBlock(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds)
	{
		int left = ROUNDS.BytesTo32bits(block, 0);
		int right = ROUNDS.BytesTo32bits(block, 4);
		for (int i = 0; i < rounds; i++)
		{
			int next = left ^ ROUNDS.round(i, right, maskingKeys, rotationKeys);
			left = right;
			right = next;
		}
		ROUNDS.Bits32ToBytes(right, block, 0);
		ROUNDS.Bits32ToBytes(left, block, 4);
	}

	/**
	 * Decrypts the 8-byte block in place.
	 */
	static void decryptBlock(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds)
	{
		int left = ROUNDS.BytesTo32bits(block, 0);
		int right = ROUNDS.BytesTo32bits(block, 4);
		for (int i = rounds - 1; i >= 0; i--)
		{
			int next = left ^ ROUNDS.round(i, right, maskingKeys, rotationKeys);
			left = right;
			right = next;
		}
		ROUNDS.Bits32ToBytes(right, block, 0);
		ROUNDS.Bits32ToBytes(left, block, 4);
	}
}
