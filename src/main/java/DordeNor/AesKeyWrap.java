/*
 * Wraps and unwraps key material with the AES key-wrap scheme. The data is split into 8-byte
 * blocks and an 8-byte integrity value is put in front. Six passes of AES over 16-byte pairs then
 * mix every block with that value and a running counter. unwrapWithIv runs the same passes in
 * reverse with an AES decryptor and accepts the result only if the recovered integrity value
 * equals the expected one. The plain wrap and unwrap calls use the default integrity value.
 */
package DordeNor;

public class AesKeyWrap {
    /**
     * Integrity value used when the caller passes a null or empty one; unwrap compares the
     * recovered value against it.
     */
    private static final byte[] DEFAULT_IV = new byte[]{-90, -90, -90, -90, -90, -90, -90, -90};
    private static final int BLOCK_SIZE = 8;

    /**
     * Writes value into target[offset..offset+7], most significant byte first, so the counter 12
     * becomes seven zero bytes followed by 12.
     */
    private static void writeLongBigEndian(long value, byte[] target, int offset) {
        for (int i = 7; i >= 0; --i) {
            target[offset + i] = (byte) ((int) (value & 255L));
            value >>>= 8;
        }
    }

    public byte[] wrap(byte[] KEK, byte[] R, int offset, int length) throws Exception {
        return this.wrapWithIv(KEK, (byte[]) null, R, offset, length);
    }

    public byte[] wrapWithIv(byte[] KEK, byte[] iv, byte[] R, int offset, int length) throws Exception {
        if (iv == null || iv.length == 0) {
            iv = DEFAULT_IV;
        }

        // Input must be at least two whole 8-byte blocks, so 8 or 20 bytes are rejected; the same
        // exception covers an integrity value that is not 8 bytes long.
        if (length < 16 || length % BLOCK_SIZE != 0 || iv.length != BLOCK_SIZE) {
            throw new DigestException("Invalid length.");
        }

        AesAlgorithm bounds = new AesAlgorithm();
        bounds.setMode(1);
        bounds.setPadding(2);
        bounds.setKey(KEK);
        CipherTransform engine = bounds.createEncryptor();
        // buffer keeps the running integrity value in its first 8 bytes followed by the n data
        // blocks, so the output is always 8 bytes longer than the input.
        byte[] buffer = new byte[length + BLOCK_SIZE];
        byte[] B = new byte[16];
        int n = length / BLOCK_SIZE;
        System.arraycopy(iv, 0, buffer, 0, BLOCK_SIZE);
        System.arraycopy(R, offset, buffer, BLOCK_SIZE, length);

        for (int j = 0; j <= 5; ++j) {
            for (int i = 1; i <= n; ++i) {
                System.arraycopy(buffer, 0, B, 0, BLOCK_SIZE);
                System.arraycopy(buffer, i * BLOCK_SIZE, B, BLOCK_SIZE, BLOCK_SIZE);
                engine.transformInto(B, 0, B.length, B, 0);
                // The counter runs from 1 to 6n over all passes; with 16 input bytes (n = 2) it
                // takes the values 1 through 12. It overwrites the old integrity value only after
                // that value was copied into B, and is then XORed with the first half of the
                // cipher output.
                long costb = (long) (i + n * j);
                writeLongBigEndian(costb, buffer, 0);

                for (int k = 0; k < BLOCK_SIZE; ++k) {
                    buffer[k] ^= B[k];
                }

                System.arraycopy(B, BLOCK_SIZE, buffer, i * BLOCK_SIZE, BLOCK_SIZE);
            }
        }

        return buffer;
    }

    public byte[] unwrap(byte[] KEK, byte[] C, int offset, int length) throws Exception {
        return this.unwrapWithIv(KEK, (byte[]) null, C, offset, length);
    }

    public byte[] unwrapWithIv(byte[] KEK, byte[] iv, byte[] C, int offset, int length) throws Exception {
        if (iv == null || iv.length == 0) {
            iv = DEFAULT_IV;
        }

        if (length < 16 || length % BLOCK_SIZE != 0 || iv.length != BLOCK_SIZE) {
            throw new DigestException("Invalid length.");
        }

        AesAlgorithm bounds = new AesAlgorithm();
        bounds.setMode(1);
        bounds.setPadding(2);
        bounds.setKey(KEK);
        CipherTransform engine = bounds.createDecryptor();
        // A gets the leading integrity value and R the n = length/8 - 1 data blocks, so 24 input
        // bytes give n = 2 and a 16-byte result.
        byte[] R = new byte[length - BLOCK_SIZE];
        byte[] A = new byte[BLOCK_SIZE];
        byte[] B = new byte[16];
        int n = length / BLOCK_SIZE - 1;
        System.arraycopy(C, offset, A, 0, BLOCK_SIZE);
        System.arraycopy(C, offset + BLOCK_SIZE, R, 0, R.length);

        for (int j = 5; j >= 0; --j) {
            for (int i = n; i > 0; --i) {
                // Passes and blocks run backwards, so the counter goes from 6n down to 1 and
                // undoes wrap's steps in reverse order; the counter XORed with A forms the first
                // half of the block to decrypt.
                long costb = (long) (i + n * j);
                writeLongBigEndian(costb, B, 0);

                for (int k = 0; k < BLOCK_SIZE; ++k) {
                    B[k] ^= A[k];
                }

                System.arraycopy(R, (i - 1) * BLOCK_SIZE, B, BLOCK_SIZE, BLOCK_SIZE);
                engine.transformInto(B, 0, B.length, B, 0);
                System.arraycopy(B, 0, A, 0, BLOCK_SIZE);
                System.arraycopy(B, BLOCK_SIZE, R, (i - 1) * BLOCK_SIZE, BLOCK_SIZE);
            }
        }

        // The plaintext is returned only when the recovered integrity value matches iv byte for
        // byte.
        for (int k = 0; k < BLOCK_SIZE; ++k) {
            if (iv[k] != A[k]) {
                throw new DigestException("Integrity check failed.");
            }
        }

        return R;
    }
}
