/*
 * Runs an 8-byte block mode whose key and IV are expanded once by Cast128Core in the constructor,
 * so both are flagged ready.
 */
package DordeNor;

class BlockCipherStream extends BlockCipherMode {

    private int[] key;
    private byte[] iv;

    private int rounds = 16;

    BlockCipherStream(byte[] ckey, byte[] source, int aMode, int offset, int length) {
        super(source, 8, 8, aMode, offset, length);

        key = new int[16];
        iv = new byte[16];

        rounds = Cast128Core.expandKey(ckey, key, iv);

        keyReady = true;
        ivReady = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Modes 3 and 4 encrypt the work block; every other mode decrypts it.
        if (cipherMode == 4 || cipherMode == 3) {
            Cast128Core.encryptBlock(workBlock, key, iv, rounds);
        } else {
            Cast128Core.decryptBlock(workBlock, key, iv, rounds);
        }
    }
}
