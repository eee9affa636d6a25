package DordeNor;

/**
 * A transform of a symmetric algorithm: an encryptor or a decryptor bound to a key and an IV.
 * <p>
 * Modes are numbered CBC 1, ECB 2, OFB 3, CFB 4, CTS 5, and paddings None 1, PKCS7 2, Zeros 3,
 * ANSI X.923 4, ISO 10126 5. The mode steps below are named as the decryptors run them
 * ({@link BlockCipherMode}); the encryptors ({@link CipherStreamBase}) override those that differ.
 * {@link #processBlock()} runs the block function on {@link #workBlock}.
 */
public abstract class CipherTransform implements StreamTransform
{
	protected int blockSize;
	protected int outputBlockSize;
	protected int paddingMode;
	protected int cipherMode;
	protected int feedbackSize;
	protected byte[] ivRegister;
	protected byte[] workBlock;
	protected boolean streamMode = false;
	protected byte[] ctsTail;
	protected int ctsTailLength = 0;

	/**
	 * Whether the transform may be used again after a final block.
	 */
	protected boolean keyReady = false;

	/**
	 * Whether the transform takes several blocks at once.
	 */
	protected boolean ivReady = false;

	/**
	 * @param iv the initial vector; zeros when null
	 * @param inputBlockSize the block size in bytes
	 * @param outputBlockSize the output block size in bytes
	 * @param padding the padding
	 * @param mode the mode
	 * @param feedback the feedback size of OFB and CFB in bits; 8 runs them a byte at a time
	 */
	protected CipherTransform(byte[] iv, int inputBlockSize, int outputBlockSize, int padding, int mode, int feedback)
	{
		this.blockSize = inputBlockSize;
		this.outputBlockSize = outputBlockSize;
		this.paddingMode = padding;
		this.cipherMode = mode;
		this.feedbackSize = feedback;
		this.ivRegister = new byte[inputBlockSize];
		if (iv != null)
		{
			System.arraycopy(iv, 0, ivRegister, 0, Math.min(iv.length, inputBlockSize));
		}
		this.workBlock = new byte[inputBlockSize];
		this.ctsTail = new byte[2 * inputBlockSize];
	}

	/**
	 * The block size in bytes.
	 */
	public int getBlockSize()
	{
		return blockSize;
	}

	/**
	 * Runs the block function on {@link #workBlock}.
	 */
	protected abstract void processBlock() throws Exception;

	protected abstract void decryptEcb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

	protected abstract void decryptCbc(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

	protected abstract void cryptOfb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

	protected abstract void cryptOfb8(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

	protected abstract void decryptCfb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

	protected abstract void decryptCfb8(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

	protected abstract void cryptStream(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

	/**
	 * Transforms the last data and returns the result, padding added or removed.
	 */
	public abstract byte[] doFinal(byte[] input, int offset, int length) throws Exception;

	/**
	 * Transforms whole blocks (any length in OFB, CFB and stream modes) in the mode.
	 */
	protected void decryptBlocks(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception
	{
		if (streamMode)
		{
			cryptStream(input, inputOffset, length, output, outputOffset);
			return;
		}
		switch (cipherMode)
		{
			case 2:
				decryptEcb(input, inputOffset, length, output, outputOffset);
				break;
			case 3:
				if (feedbackSize == 8)
				{
					cryptOfb8(input, inputOffset, length, output, outputOffset);
				}
				else
				{
					cryptOfb(input, inputOffset, length, output, outputOffset);
				}
				break;
			case 4:
				if (feedbackSize == 8)
				{
					decryptCfb8(input, inputOffset, length, output, outputOffset);
				}
				else
				{
					decryptCfb(input, inputOffset, length, output, outputOffset);
				}
				break;
			default:
				decryptCbc(input, inputOffset, length, output, outputOffset);
		}
	}

	/**
	 * Transforms the data and returns how many bytes were written. In CTS mode the last one or two blocks
	 * are kept in {@link #ctsTail} for the final step.
	 */
	protected int transformBlocks(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception
	{
		if (cipherMode == 5 && !streamMode)
		{
			ctsTailLength = length % blockSize == 0 ? 2 * blockSize : blockSize + length % blockSize;
			if (ctsTailLength > length)
			{
				ctsTailLength = length;
			}
			int head = length - ctsTailLength;
			decryptCbc(input, inputOffset, head, output, outputOffset);
			System.arraycopy(input, inputOffset + head, ctsTail, 0, ctsTailLength);
			return head;
		}
		decryptBlocks(input, inputOffset, length, output, outputOffset);
		return length;
	}

	public int transformInto(byte[] data, int offset, int length, byte[] newData, int newOffset) throws Exception
	{
		return transformBlocks(data, offset, length, newData, newOffset);
	}

	public byte[] transform(byte[] data, int offset, int length) throws Exception
	{
		return doFinal(data, offset, length);
	}
}
