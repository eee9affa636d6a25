package DordeNor;

class BlockCipherStream extends CipherBase2 {

    private int[] key;
    private byte[] iv;

    private int rounds = 16;

    BlockCipherStream(byte[] ckey, byte[] source, int aMode, int offset, int length) {
        super(source, 8, 8, aMode, offset, length);

        key = new int[16];
        iv = new byte[16];

        rounds = Sha512.expandKey(ckey, key, iv);

        ivEnabled = true;
        streaming = true;
    }

    @Override
    protected void process() throws Exception {
        if (mode == 4 || mode == 3) {
            Sha512.encryptBlock(buffer, key, iv, rounds);
        } else {
            Sha512.decryptBlock(buffer, key, iv, rounds);
        }
    }
}
