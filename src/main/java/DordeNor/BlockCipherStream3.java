package DordeNor;

class BlockCipherStream3 extends CipherBase2
{
    private int[] keySchedule;

    private int[] tables;

    BlockCipherStream3(byte[] key, byte[] iv, int direction, int outputMode, int bufferSize)
    {
        super(iv, 16, 16, direction, outputMode, bufferSize);
        this.keySchedule = new int[40];
        this.tables = new int[1024];
        BlockCipherCore.expandKey(key, keySchedule, tables);
        keyed = true;
        initialized = true;
    }

    @Override
    protected void transform() throws Exception
    {
        if (mode == 4 || mode == 3)
        {
            BlockCipherCore.inverseBlock(block, keySchedule, tables);
            return;
        }
        BlockCipherCore.forwardBlock(block, keySchedule, tables);
    }
}
