/*
 * Adapts BlockCipherMode to a 16-byte block transform from TwofishCore. The constructor expands
 * the key once into a 40-word schedule and 1024 table entries, then marks key and IV ready. After
 * that, each processBlock call applies the transform to workBlock.
 */
package DordeNor;

class BlockCipherStream3 extends BlockCipherMode
{
    private int[] keySchedule;

    private int[] tables;

    BlockCipherStream3(byte[] key, byte[] iv, int direction, int outputMode, int bufferSize)
    {
        super(iv, 16, 16, direction, outputMode, bufferSize);
        this.keySchedule = new int[40];
        this.tables = new int[1024];
        TwofishCore.expandKey(key, keySchedule, tables);
        keyReady = true;
        ivReady = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // A cipherMode of 3 or 4 selects encryptBlock, and every other value selects decryptBlock.
        if (cipherMode == 4 || cipherMode == 3)
        {
            TwofishCore.encryptBlock(workBlock, keySchedule, tables);
            return;
        }
        TwofishCore.decryptBlock(workBlock, keySchedule, tables);
    }
}
