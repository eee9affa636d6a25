/*
 * Block cipher mode that builds three key schedules from 8-byte parts of the key and runs
 * CipherEngine's forward or inverse transform on each work block with all three.
 */
package DordeNor;

class KeyedBlockCipher extends BlockCipherMode
{
    private int[] keyLeft = new int[32];
    private int[] keyRight = new int[32];
    private int[] keyExtra = new int[32];

    KeyedBlockCipher(byte[] key, byte[] iv, int algo, int level, int mode)
    {
        super(iv, 8, 8, algo, level, mode);

        CipherEngine.toKeySchedule( key, 0, keyLeft );
        CipherEngine.toKeySchedule( key, 8, keyRight );

        // Only a 24-byte key supplies a third part at offset 16; any other length reuses the first
        // schedule.
        if ( key.length == 24 )
        {
            keyExtra = new int[32];
            CipherEngine.toKeySchedule( key, 16, keyExtra );
        }
        else
        {
            // a 16-byte key reuses the first key part as the third
            keyExtra = keyLeft;
        }

        keyReady = true;
        ivReady = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // Modes 3 and 4 use the inverse transform; every other mode uses the forward one.
        if ( (cipherMode == 4) || (cipherMode == 3) )
        {
            CipherEngine.transformInverse( workBlock, keyLeft, keyRight, keyExtra );
        }
        else
        {
            CipherEngine.transformForward( workBlock, keyLeft, keyRight, keyExtra );
        }
    }
}
