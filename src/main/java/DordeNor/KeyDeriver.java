/*
 * Derives key bytes from a password and salt by repeated hashing with the digest named by
 * algorithm, MD5 unless set. The three public entry points differ only in the 64-byte purpose
 * block, filled with 1, 2 or 3, which is fed in before v in every round. deriveKey reads the
 * current field values at call time, so setters affect any later derivation.
 */
package DordeNor;

public class KeyDeriver
{
	private String algorithm;
	private String password;
	private byte[] salt;

	public KeyDeriver()
	{
		algorithm = "MD5";
		password = "";
		salt = new byte[0];
	}

	public void setAlgorithm(String value)
	{
		algorithm = value;
	}

	public void setPassword(String value)
	{
		password = value;
	}

	public void setSalt(byte[] value)
	{
		salt = value;
	}

	public byte[] deriveKeyType1(int iterationCount, int dkLen)
		throws Exception
	{
		byte[] purpose = new byte[64];
		for (int i = 0; i < 64; i++)
		{
			purpose[i] = (byte)1;
		}
		return deriveKey(iterationCount, purpose, dkLen);
	}

	public byte[] deriveKeyType2(int iterationCount, int dkLen)
		throws Exception
	{
		byte[] purpose = new byte[64];
		for (int i = 0; i < 64; i++)
		{
			purpose[i] = (byte)2;
		}
		return deriveKey(iterationCount, purpose, dkLen);
	}

	public byte[] deriveKeyType3(int iterationCount, int dkLen)
		throws Exception
	{
		byte[] purpose = new byte[64];
		for (int i = 0; i < 64; i++)
		{
			purpose[i] = (byte)3;
		}
		return deriveKey(iterationCount, purpose, dkLen);
	}

	private byte[] deriveKey(int iterationCount, byte[] purpose, int dkLen)
		throws Exception
	{
		SecureContext cipher = CipherFactory.forName(algorithm);
		// HLen is the digest size in bytes, e.g. 16 for a 128-bit digest, and sets how many rounds
		// are needed.
		int HLen = cipher.getBitLength() / 8;

		byte[] saltBlock;
		if (salt == null || salt.length == 0)
		{
			saltBlock = ByteArrays.EMPTY;
		}
		else
		{
			// Salt is repeated to fill whole 64-byte blocks: a 20-byte salt gives 64 bytes holding
			// three full copies and four bytes of a fourth.
			saltBlock =
				new byte[64 * (int)Math.ceil((double)salt.length / 64)];
			for (int i = 0; i < saltBlock.length; i++)
			{
				saltBlock[i] = salt[i % salt.length];
			}
		}

		byte[] passwordBlock;
		byte[] passwordBytes = getPasswordBytes();
		if (passwordBytes == null || passwordBytes.length == 0)
		{
			passwordBlock = ByteArrays.EMPTY;
		}
		else
		{
			passwordBlock =
				new byte[64 * (int)Math.ceil((double)passwordBytes.length / 64)];
			for (int i = 0; i < passwordBlock.length; i++)
			{
				passwordBlock[i] = passwordBytes[i % passwordBytes.length];
			}
		}

		ByteAccumulator acc = new ByteAccumulator();
		acc.append(saltBlock);
		acc.append(passwordBlock);
		byte[] v = acc.toByteArray();
		// Rounds needed: dkLen 40 with HLen 16 gives ceil(2.5) = 3 rounds, producing 48 bytes that
		// are cut to 40 at the end.
		int T1 = (int)Math.ceil((double)dkLen / HLen);
		byte[] T3 = ByteArrays.EMPTY;
		for (int k = 0; k < T1; k++)
		{
			cipher.reset();
			cipher.update(purpose, 0, purpose.length, purpose, 0);
			cipher.update(v, 0, v.length);
			byte[] Ek = CipherFactory.finish(cipher);
			// Each extra iteration rehashes the previous result, so iterationCount 1 means a
			// single hash.
			for (int j = 1; j < iterationCount; j++)
			{
				cipher.reset();
				Ek = cipher.digest(Ek);
			}
			// The round output is repeated to 64 bytes and added, plus 1, into every 64-byte block
			// of v as a big-endian number, dropping the carry out of the top byte; this changes v
			// for the next round.
			byte[] sum = new byte[64];
			for (int i = 0; i < sum.length; i++)
			{
				sum[i] = Ek[i % Ek.length];
			}
			for (int i = 0; i < v.length / 64; i++)
			{
				int carry = 1;
				for (int j = 63; j >= 0; j--)
				{
					int r = (v[i * 64 + j] & 0xFF) +
						(sum[j] & 0xFF) +
						carry;
					v[i * 64 + j] = (byte)r;
					carry = r >> 8;
				}
			}
			byte[] tmp = ByteCopier.copy(T3);
			T3 = new byte[tmp.length + Ek.length];
			System.arraycopy(tmp, 0, T3, 0, tmp.length);
			System.arraycopy(Ek, 0, T3, tmp.length, Ek.length);
		}
		ByteAccumulator acc1 = new ByteAccumulator();
		acc1.append(T3);
		return acc1.getBytes(0, dkLen);
	}

	private byte[] getPasswordBytes()
		throws Exception
	{
		if (password.length() == 0)
		{
			return ByteArrays.EMPTY;
		}
		// Two extra zero bytes follow the UTF-16BE text, e.g. "ab" becomes 6 bytes ending in 00
		// 00; an empty password yields no bytes at all.
		byte[] passwordBytes = new byte[(password.length() + 1) * 2];
		byte[] b = password.getBytes("UTF-16BE");
		System.arraycopy(b, 0, passwordBytes, 0, b.length);
		return passwordBytes;
	}
}
