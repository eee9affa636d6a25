/*
 * Decrypts ciphertext in several block cipher modes, using the one-block workBlock and ivRegister
 * that CipherTransform holds. Subclasses supply processBlock, which transforms workBlock in place;
 * each mode method copies bytes in, calls it, then XORs or chains the result. doFinal is the last
 * call and takes one of three paths: the whole range as one stream transform, ciphertext stealing
 * through decryptCts, or whole-block decryption followed by padding removal. The OFB and CFB
 * methods copy the final register back to ivRegister, so successive calls continue one keystream.
 */
package DordeNor;

abstract class BlockCipherMode extends CipherTransform {
    protected BlockCipherMode(byte[] iv, int inputBlockSize, int outputBlockSize,
                              int padding, int mode, int feedback) {
        super(iv, inputBlockSize, outputBlockSize, padding, mode, feedback);
    }

    /**
     * Transforms workBlock in place with the key; every mode below relies on this, and cryptStream
     * resizes workBlock first so one call covers the whole input.
     */
    protected abstract void processBlock() throws Exception;

    public void initialize(byte[] key, byte[] ic, byte[] ec, int ekl) {
    }

    public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
        // Checked before any register is touched, so a rejected range leaves ivRegister unchanged.
        if (offset + length > input.length) {
            throw new Exception(
                    "Offset and length combination goes beyond bounds of array.");
        }

        // In stream mode the whole range is transformed at once, so no block alignment is needed
        // and no padding is removed.
        if (streamMode) {
            byte[] output = new byte[length];
            cryptStream(input, offset, length, output, 0);
            return output;
        }

        byte[] output;
        // Mode 5 is ciphertext stealing; modes 3 and 4 work on partial blocks
        if (cipherMode == 5) {
            return decryptCts(input, offset, length);
        } else if (cipherMode == 4 ||
                cipherMode == 3 ||
                length % blockSize == 0) {
            // Other modes require whole blocks, e.g. 48 bytes with blockSize 16 pass, while 50
            // bytes reach the exception below.
            output = new byte[length];
            decryptBlocks(input, offset, length, output, 0);
        } else {
            throw new Exception(
                    "Length must be a multiple of InputBlockSize.");
        }

        // Padding is removed only for the whole-block modes; modes 3 and 4 return every decrypted
        // byte.
        if (cipherMode != 4 && cipherMode != 3) {
            int paddingCount = 0;

            switch (paddingMode) {
                case 2:
                case 4:
                case 5:
                    // Padding modes 2, 4 and 5 read the count from the last byte, e.g. a final
                    // byte of 0x04 drops four bytes.
                    paddingCount = output[output.length - 1];
                    break;
                case 3:
                    // Mode 3 counts trailing zero bytes, e.g. ...41 00 00 yields two; the loop
                    // stops at the first non-zero byte or after the whole output.
                    int i = 0;
                    while (output.length > i) {
                        if (output[output.length - (1 + i)] == 0)
                            paddingCount++;
                        else
                            break;
                        i++;
                    }
                    break;
            }

            // A count larger than the output means the last block did not decrypt to valid
            // padding, so it is reported instead of truncating.
            if (paddingCount > output.length) {
                throw new CryptoException(
                        "Invalid padding. This may be an indication that the key is incorrect.");
            }

            if (paddingCount > 0) {
                // Copies the leading bytes into a shorter array; a count of zero keeps the
                // decrypted array as it is.
                byte[] actualOutput = new byte[output.length - paddingCount];
                System.arraycopy(output, 0, actualOutput, 0, actualOutput.length);
                output = actualOutput;
            }
        }

        return output;
    }

    @Override
    protected void decryptEcb(byte[] input, int inputOffset, int length, byte[] output,
                              int outputOffset) throws Exception {
        // Each block is decrypted independently; length is expected to be a multiple of blockSize,
        // since every step copies a full block.
        while (length > 0) {
            System.arraycopy(input, inputOffset, workBlock, 0, blockSize);
            inputOffset += blockSize;

            processBlock();

            System.arraycopy(workBlock, 0, output, outputOffset, blockSize);
            outputOffset += blockSize;

            length -= blockSize;
        }
    }

    @Override
    protected void decryptCbc(byte[] input, int inputOffset, int length, byte[] output,
                              int outputOffset) throws Exception {
        while (length > 0) {
            System.arraycopy(input, inputOffset, workBlock, 0, blockSize);

            processBlock();

            // XORs the decrypted block with the previous ciphertext block, then loads the current
            // ciphertext into ivRegister; the ciphertext is read from input because processBlock
            // has already overwritten workBlock.
            for (int i = 0; i < blockSize; i++) {
                workBlock[i] = (byte) (workBlock[i] ^ ivRegister[i]);
                ivRegister[i] = input[inputOffset++];
            }

            System.arraycopy(workBlock, 0, output, outputOffset, blockSize);
            outputOffset += blockSize;

            length -= blockSize;
        }
    }

    @Override
    protected void cryptOfb(byte[] input, int inputOffset, int length, byte[] output,
                            int outputOffset) throws Exception {
        // The register starts from ivRegister and is encrypted repeatedly; each result is both the
        // keystream and the next input, so the same method serves both directions.
        System.arraycopy(ivRegister, 0, workBlock, 0, blockSize);

        while (length > 0) {
            processBlock();

            // The last pass may use fewer than blockSize keystream bytes, e.g. 20 bytes with
            // blockSize 16 use 16 and then 4.
            int numberOfChars = length;
            if (numberOfChars > blockSize)
                numberOfChars = blockSize;

            for (int i = 0; i < numberOfChars; i++) {
                output[outputOffset++] = (byte) (workBlock[i] ^ input[inputOffset++]);
                length--;
            }
        }

        // Saves the last keystream block as the register for a later call; unused bytes of a
        // partial final block are not carried over.
        System.arraycopy(workBlock, 0, ivRegister, 0, blockSize);
    }

    @Override
    protected void cryptOfb8(byte[] input, int inputOffset, int length, byte[] output,
                             int outputOffset) throws Exception {
        System.arraycopy(ivRegister, 0, workBlock, 0, blockSize);
        // temp keeps the register as it was before encryption, since processBlock overwrites
        // workBlock.
        byte[] temp = new byte[blockSize];

        while (length > 0) {
            System.arraycopy(workBlock, 0, temp, 0, blockSize);

            processBlock();

            output[outputOffset++] = (byte) (workBlock[0] ^ input[inputOffset++]);
            length--;

            // Shifts the register left by one byte and appends the keystream byte: with blockSize
            // 8, r0..r7 becomes r1..r7 followed by e0; byte 0 is moved to the end before the copy
            // overwrites it.
            workBlock[blockSize - 1] = workBlock[0];

            System.arraycopy(temp, 1, workBlock, 0, blockSize - 1);
        }

        System.arraycopy(workBlock, 0, ivRegister, 0, blockSize);
    }

    @Override
    protected void decryptCfb(byte[] input, int inputOffset, int length, byte[] output,
                              int outputOffset) throws Exception {
        System.arraycopy(ivRegister, 0, workBlock, 0, blockSize);

        while (length > 0) {
            processBlock();

            int numberOfChars = length;
            if (numberOfChars > blockSize)
                numberOfChars = blockSize;

            byte H;
            for (int i = 0; i < numberOfChars; i++) {
                // Each keystream byte is XORed with the ciphertext, and the ciphertext byte then
                // replaces it in workBlock, so the next processBlock encrypts the previous
                // ciphertext block.
                H = (byte) (workBlock[i] ^ input[inputOffset]);
                workBlock[i] = input[inputOffset++];
                output[outputOffset++] = H;
                length--;
            }
        }

        // Keeps the last ciphertext-filled register so a following call continues the same stream.
        System.arraycopy(workBlock, 0, ivRegister, 0, blockSize);
    }

    @Override
    protected void decryptCfb8(byte[] input, int inputOffset, int length, byte[] output,
                               int outputOffset) throws Exception {
        System.arraycopy(ivRegister, 0, workBlock, 0, blockSize);
        byte[] temp = new byte[blockSize];

        while (length > 0) {
            System.arraycopy(workBlock, 0, temp, 0, blockSize);

            processBlock();

            byte H = (byte) (workBlock[0] ^ input[inputOffset]);
            // The register shifts in the ciphertext byte, not the plaintext: r0..r7 becomes r1..r7
            // followed by c; this fills the last slot before the copy below fills the others from
            // temp.
            workBlock[blockSize - 1] = input[inputOffset++];

            output[outputOffset++] = H;
            length--;

            System.arraycopy(temp, 1, workBlock, 0, blockSize - 1);
        }

        System.arraycopy(workBlock, 0, ivRegister, 0, blockSize);
    }

    @Override
    protected void cryptStream(byte[] input, int inputOffset, int length,
                               byte[] output, int outputOffset) throws Exception {
        // workBlock is reallocated whenever the length differs, so it matches the whole input for
        // a single processBlock call.
        if (workBlock == null || workBlock.length != length)
            workBlock = new byte[length];

        System.arraycopy(input, inputOffset, workBlock, 0, length);
        processBlock();

        System.arraycopy(workBlock, 0, output, outputOffset, length);
    }

    protected byte[] decryptCts(byte[] input, int inputOffset, int inputCount) throws Exception {
        // output is sized for inputCount plus the held-back tail; transformBlocks writes the
        // leading blocks, and outputLength is how many bytes it produced.
        byte[] output = new byte[inputCount + ctsTailLength];
        int outputLength = transformBlocks(input, inputOffset, inputCount,
                output, 0);

        // The tail must be longer than one block so there is a full penultimate block and a
        // non-empty partial block.
        if (ctsTailLength <= blockSize) {
            throw new Exception(
                    "CTS require the cipher text to be longer than one block.");
        }

        byte[] temp = new byte[blockSize];
        // The current register is saved because decrypting the penultimate block uses a temporary
        // IV.
        System.arraycopy(ivRegister, 0, temp, 0, blockSize);

        // The temporary IV is the partial final ciphertext zero-padded to a block, e.g. blockSize
        // 16 and a 20-byte tail give 4 ciphertext bytes followed by 12 zeros.
        System.arraycopy(ctsTail, blockSize, ivRegister, 0, ctsTailLength - blockSize);
        for (int i = ctsTailLength - blockSize; i < blockSize; i++)
            ivRegister[i] = 0x00;

        byte[] output2 = new byte[blockSize];
        // output2 then holds the last plaintext bytes in its first tail-minus-blockSize positions,
        // followed by the ciphertext bytes stolen from the final block.
        decryptCbc(ctsTail, 0, blockSize, output2, 0);

        System.arraycopy(temp, 0, ivRegister, 0, blockSize);

        byte[] cipherText2 = new byte[blockSize];
        // Rebuilds the full last ciphertext block from the partial tail bytes followed by the
        // stolen bytes of output2, 4 plus 12 in the example.
        System.arraycopy(ctsTail, blockSize, cipherText2, 0, ctsTailLength - blockSize);
        System.arraycopy(output2, ctsTailLength - blockSize, cipherText2, ctsTailLength - blockSize,
                (2 * blockSize) - ctsTailLength);

        byte[] output3 = new byte[blockSize];
        // Decrypting that block with the restored register yields the penultimate plaintext block.
        decryptCbc(cipherText2, 0, blockSize, output3, 0);

        // Result order is the leading plaintext, then the penultimate block, then the short final
        // block, e.g. outputLength plus 16 plus 4 bytes.
        byte[] result = new byte[outputLength + ctsTailLength];
        System.arraycopy(output, 0, result, 0, outputLength);
        System.arraycopy(output3, 0, result, outputLength, output3.length);
        System.arraycopy(output2, 0, result, outputLength + output3.length, ctsTailLength - blockSize);

        return result;
    }
}
