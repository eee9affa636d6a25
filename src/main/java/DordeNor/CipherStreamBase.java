package DordeNor;

/**
 * The base of the encryptors: the ECB, CBC and CFB steps encrypt, and the final block is padded.
 * OFB and stream steps are the same both ways and come from {@link BlockCipherMode}.
 */
abstract class CipherStreamBase extends BlockCipherMode
{
	protected CipherStreamBase(byte[] iv, int inputBlockSize, int outputBlockSize, int padding, int mode, int feedback)
	{
		super(iv, inputBlockSize, outputBlockSize, padding, mode, feedback);
	}

	@Override
	protected void decryptEcb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception
	{
		for (; length > 0; length -= blockSize)
		{
			System.arraycopy(input, inputOffset, workBlock, 0, blockSize);
			inputOffset += blockSize;
			processBlock();
			System.arraycopy(workBlock, 0, output, outputOffset, blockSize);
			outputOffset += blockSize;
		}
	}

	@Override
	protected void decryptCbc(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception
	{
		for (; length > 0; length -= blockSize)
		{
			for (int i = 0; i < blockSize; i++)
			{
				workBlock[i] = (byte)(input[inputOffset++] ^ ivRegister[i]);
			}
			processBlock();
			System.arraycopy(workBlock, 0, ivRegister, 0, blockSize);
			System.arraycopy(workBlock, 0, output, outputOffset, blockSize);
			outputOffset += blockSize;
		}
	}

	@Override
	protected void decryptCfb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception
	{
		System.arraycopy(ivRegister, 0, workBlock, 0, blockSize);
		while (length > 0)
		{
			processBlock();
			int count = Math.min(length, blockSize);
			for (int i = 0; i < count; i++)
			{
				workBlock[i] = (byte)(workBlock[i] ^ input[inputOffset++]);
				output[outputOffset++] = workBlock[i];
			}
			length -= count;
		}
		System.arraycopy(workBlock, 0, ivRegister, 0, blockSize);
	}

	@Override
	protected void decryptCfb8(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception
	{
		System.arraycopy(ivRegister, 0, workBlock, 0, blockSize);
		byte[] register = new byte[blockSize];
		for (; length > 0; length--)
		{
			System.arraycopy(workBlock, 0, register, 0, blockSize);
			processBlock();
			byte encrypted = (byte)(workBlock[0] ^ input[inputOffset++]);
			output[outputOffset++] = encrypted;
			System.arraycopy(register, 1, workBlock, 0, blockSize - 1);
			workBlock[blockSize - 1] = encrypted;
		}
		System.arraycopy(workBlock, 0, ivRegister, 0, blockSize);
	}

	@Override
	public byte[] doFinal(byte[] input, int offset, int length) throws Exception
	{
		if (offset + length > input.length)
		{
			throw new Exception("Offset and length combination goes beyond bounds of array.");
		}
		if (streamMode || cipherMode == 3 || cipherMode == 4)
		{
			byte[] output = new byte[length];
			transformBlocks(input, offset, length, output, 0);
			return output;
		}
		if (cipherMode == 5)
		{
			return encryptCts(input, offset, length);
		}
		int rest = length % blockSize;
		int padCount = 0;
		switch (paddingMode)
		{
			case 2:
			case 4:
			case 5:
				padCount = blockSize - rest;
				break;
			case 3:
				padCount = rest == 0 ? 0 : blockSize - rest;
				break;
			default:
				if (rest != 0)
				{
					throw new CryptoException("Length must be a multiple of InputBlockSize.");
				}
		}
		byte[] padded = new byte[length + padCount];
		System.arraycopy(input, offset, padded, 0, length);
		if (paddingMode == 5)
		{
			ByteUtil.nextBytes(padded, length, padCount - 1);
		}
		if (paddingMode == 2)
		{
			for (int i = length; i < padded.length; i++)
			{
				padded[i] = (byte)padCount;
			}
		}
		else if (paddingMode == 4 || paddingMode == 5)
		{
			padded[padded.length - 1] = (byte)padCount;
		}
		byte[] output = new byte[padded.length];
		transformBlocks(padded, 0, padded.length, output, 0);
		return output;
	}

	/**
	 * CBC with ciphertext stealing: the last two blocks change places and the last is cut to the length
	 * of the data.
	 */
	private byte[] encryptCts(byte[] input, int offset, int length) throws Exception
	{
		if (length <= blockSize)
		{
			throw new Exception("CTS require the cipher text to be longer than one block.");
		}
		int last = length % blockSize == 0 ? blockSize : length % blockSize;
		int head = length - blockSize - last;
		byte[] output = new byte[length];
		decryptCbc(input, offset, head + blockSize, output, 0);
		byte[] stolen = new byte[blockSize];
		System.arraycopy(output, head, stolen, 0, blockSize);
		byte[] lastBlock = new byte[blockSize];
		System.arraycopy(input, offset + head + blockSize, lastBlock, 0, last);
		decryptCbc(lastBlock, 0, blockSize, output, head);
		System.arraycopy(stolen, 0, output, head + blockSize, last);
		return output;
	}
}
