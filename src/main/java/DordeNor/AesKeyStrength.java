package DordeNor;

/**
 * The AES strength of a WinZip AES entry: 1 (128 bits), 2 (192 bits) or 3 (256 bits), with the salt and
 * key lengths that go with it.
 */
class AesKeyStrength
{
	private final int code;

	AesKeyStrength(int code)
	{
		if (code < 1 || code > 3)
		{
			throw new CryptoOpException(311, "Invalid AES key strength " + code + ".");
		}
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public int getKeyLength()
	{
		return 8 + 8 * code;
	}

	public int getSaltLength()
	{
		return 4 + 4 * code;
	}
}
