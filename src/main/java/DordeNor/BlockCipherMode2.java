package DordeNor;

/**
 * Every mode routine runs data through processBlock, which transforms the shared block array in
 * place; subclasses supply that step.
 */
abstract class BlockCipherMode2 extends BlockCipherTransform {
	protected BlockCipherMode2(byte[] keyValue, int blockSize, int keyExpandedSize, int numRounds, int mode, int inputBlockSize) {
		super(keyValue, blockSize, keyExpandedSize, numRounds, mode, inputBlockSize);
	}

	@Override
	protected void encryptOfb(byte[] buffer, int offset, int count, byte[] outputBuffer, int outputOffset) throws Exception {
		// Each pass reads and writes a full blockSize block, so count is expected to be a multiple
		// of blockSize.
		for (; count > 0; count -= blockSize) {
			System.arraycopy(buffer, offset, block, 0, blockSize);
			offset += blockSize;
			processBlock();
			System.arraycopy(block, 0, outputBuffer, outputOffset, blockSize);
			outputOffset += blockSize;
		}
	}

	@Override
	protected void decryptCbc(byte[] cipherTextBuffer, int offset, int count, byte[] plainTextBuffer, int plainOffset)
			throws Exception {

		for (; count > 0; count -= blockSize) {
			// initialize the array to hold the plaintext and decrypt the
			// cipherText
			System.arraycopy(cipherTextBuffer, offset, block, 0, blockSize);
			processBlock();

			// now xor this with the last block of text
			for (int j = 0; j < blockSize; j++) {
				block[j] ^= feedback[j];
				// The ciphertext block just read becomes feedback for the next block; offset only
				// advances here.
				feedback[j] = cipherTextBuffer[offset++];
			}

			System.arraycopy(block, 0, plainTextBuffer, plainOffset, blockSize);
			plainOffset += blockSize;
		}
	}

	@Override
	protected void encryptOfbPartial(byte[] buffer, int offset, int count, byte[] outputBuffer, int outputOffset)
			throws Exception {
		System.arraycopy(feedback, 0, block, 0, blockSize);

		int byteCount = count;
		while (byteCount > 0) {
			// Only feedback is encrypted, never the input, so the output is the keystream XOR
			// input.
			processBlock();
			int l = Math.min(byteCount, blockSize);

			for (int i = 0; i < l; i++, byteCount--)
				outputBuffer[outputOffset++] = (byte) (block[i] ^ buffer[offset++]);
		}

		// Keeps the last keystream block for the next call. For example, count 20 and blockSize 16
		// give two processBlock calls; the second uses block[0..3], and block[4..15] are never
		// used.
		System.arraycopy(block, 0, feedback, 0, blockSize);
	}

	@Override
	protected void encryptCfb8(byte[] buffer, int offset, int count, byte[] outputBuffer, int outputOffset)
			throws Exception {
		System.arraycopy(feedback, 0, block, 0, blockSize);
		byte[] tmp = new byte[blockSize];

		int byteCount = count;
		while (byteCount > 0) {
			// processBlock overwrites block, so the register as it was before encryption is kept
			// in tmp for the shift below.
			System.arraycopy(block, 0, tmp, 0, blockSize);

			processBlock();

			// xor input with encrypted data block[0] ^ buffer[offset]
			outputBuffer[outputOffset++] = (byte) (block[0] ^ buffer[offset++]);

			byteCount--;
			// This must come before the copy below, which overwrites block[0]; the copy leaves the
			// last index alone.
			block[blockSize - 1] = block[0];

			System.arraycopy(tmp, 1, block, 0, blockSize - 1);
		}

		System.arraycopy(block, 0, feedback, 0, blockSize);
	}

	@Override
	protected void decryptCfb8(byte[] buffer, int offset, int count, byte[] outputBuffer, int outputOffset)
			throws Exception {
		System.arraycopy(feedback, 0, block, 0, blockSize);
		byte[] tmp = new byte[blockSize];

		int byteCount = count;
		while (byteCount > 0) {
			// we have to do this to feed the decrypted data back to the start
			System.arraycopy(block, 0, tmp, 0, blockSize);

			processBlock();

			// xor input with encrypted data block[0] ^ buffer[offset]
			byte clearByte = (byte) (block[0] ^ buffer[offset]);
			// The ciphertext byte is read before offset advances and becomes the register's last
			// byte.
			block[blockSize - 1] = buffer[offset++];

			outputBuffer[outputOffset++] = clearByte;

			byteCount--;
			System.arraycopy(tmp, 1, block, 0, blockSize - 1);
		}

		System.arraycopy(block, 0, feedback, 0, blockSize);
	}

	@Override
	protected void encryptCfb(byte[] buffer, int offset, int count, byte[] outputBuffer, int outputOffset)
			throws Exception {
		System.arraycopy(feedback, 0, block, 0, blockSize);

		int byteCount = count;
		while (byteCount > 0) {
			processBlock();
			int l = Math.min(byteCount, blockSize);

			for (int i = 0; i < l; i++, byteCount--) {
				byte clearByte = (byte) (block[i] ^ buffer[offset]);
				// The input byte replaces the used register byte, so the next processBlock works
				// on the input bytes.
				block[i] = buffer[offset++];

				outputBuffer[outputOffset++] = clearByte;
			}
		}

		System.arraycopy(block, 0, feedback, 0, blockSize);
	}

	@Override
	protected void processEcb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset)
			throws Exception {
		// block is resized to this call's length, so the whole input goes through a single
		// processBlock call.
		if (block == null || block.length != length)
			block = new byte[length];
		System.arraycopy(input, inputOffset, block, 0, length);
		processBlock();
		System.arraycopy(block, 0, output, outputOffset, length);
	}

	protected abstract void processBlock() throws Exception;

	/**
	 * Uses the bytes left in pending after the buffered transform. Example with blockSize 16 and
	 * pendingLength 20: tmpBuff3 is the first pending block decrypted with feedback set to
	 * pending[16..19] plus zeros. tmpBuff4 is pending[16..19] plus tmpBuff3[4..15]. The result is
	 * processed bytes, then tmpBuff5 (16 bytes), then tmpBuff3[0..3].
	 */
	protected byte[] decryptCts(byte[] buffer, int offset, int count) throws Exception {
		// we always hold 1+ n blocks in a stream - process the first one
		byte[] interimBuf = new byte[count + pendingLength];
		int processedBytes = transformBuffered(buffer, offset, count, interimBuf, 0);
		// Needs more than one block pending; the copy lengths below also need pendingLength no
		// larger than 2 * blockSize.
		if (pendingLength <= blockSize)
			throw new Exception("CTS require the cipher text to be longer than one block.");

		// if we are doing CTS we want to return all the padding and as we are
		// going to interfere with the iv we store it here
		byte[] savedIV = new byte[blockSize];
		// feedback is overwritten for the first decryptCbc and restored afterwards, so the final
		// block is decrypted against the original IV.
		System.arraycopy(feedback, 0, savedIV, 0, blockSize);

		// load with the first block of the "remainder left in reader"
		System.arraycopy(pending, blockSize, feedback, 0, pendingLength - blockSize);

		for (int i = pendingLength - blockSize; i < blockSize; i++)
			feedback[i] = 0;

		// make interim buffer large enough to hold remaining cipher text
		byte[] tmpBuff3 = new byte[blockSize];

		// now we have to decrypt this block
		decryptCbc(pending, 0, blockSize, tmpBuff3, 0);

		System.arraycopy(savedIV, 0, feedback, 0, blockSize);

		// from our remaining block pad with correct amount and process
		byte[] tmpBuff4 = new byte[blockSize];
		System.arraycopy(pending, blockSize, tmpBuff4, 0, pendingLength - blockSize);
		System.arraycopy(tmpBuff3, pendingLength - blockSize, tmpBuff4, pendingLength - blockSize, 2 * blockSize - pendingLength);

		byte[] tmpBuff5 = new byte[blockSize];
		decryptCbc(tmpBuff4, 0, blockSize, tmpBuff5, 0);

		// move to our stream and return
		byte[] toReturn = new byte[processedBytes + pendingLength];
		System.arraycopy(interimBuf, 0, toReturn, 0, processedBytes);
		System.arraycopy(tmpBuff5, 0, toReturn, processedBytes, tmpBuff5.length);
		System.arraycopy(tmpBuff3, 0, toReturn, processedBytes + tmpBuff5.length, pendingLength - blockSize);

		return toReturn;
	}

	public byte[] processData(byte[] buffer, int offset, int length) throws Exception {
		if (offset + length > buffer.length)
			throw new Exception("Offset and length combination goes beyond bounds " + "of array.");

		if (ecbMode) {
			byte[] toReturn = new byte[length];
			processEcb(buffer, offset, length, toReturn, 0);
			return toReturn;
		} else if (cipherMode == 5) {
			// If CTS is in use, we have to use more of the stream buffers
			// to hold leftovers between calls to Transform...
			return decryptCts(buffer, offset, length);

		} else {
			// Modes 3 and 4 take any length and return without any padding being stripped.
			if (cipherMode != 4 && cipherMode != 3 && length % blockSize != 0)
				throw new Exception("Length must be a multiple of InputBlockSize.");

			byte[] toReturn = new byte[length];
			transformBlocks(buffer, offset, length, toReturn, 0);

			if (cipherMode == 4 || cipherMode == 3) {
				return toReturn; // no padding on the stream
			}

			// strip padding - if asked
			int padSize = 0;
			switch (paddingMode) {
			case 2:
			case 4:
			case 5:
				// The pad count is the last byte's signed value.
				padSize = toReturn[toReturn.length - 1];
				break;

			case 3:
				// Counts trailing zero bytes, bounded by the array length, so all-zero output
				// strips to an empty array.
				while (toReturn.length > padSize && toReturn[toReturn.length - (1 + padSize)] == 0) {
					padSize++;
				}
				break;

			default:
				break;
			}

			// Only a count larger than the data is rejected.
			if (padSize > toReturn.length)
				throw new CipherException("Invalid padding. This may be an indication " + "that the key is incorrect.");

			if (padSize > 0) {
				byte[] nopad_toReturn = new byte[toReturn.length - padSize];
				System.arraycopy(toReturn, 0, nopad_toReturn, 0, nopad_toReturn.length);
				toReturn = nopad_toReturn;
			}

			return toReturn;
		}

	}

}
