/*
 * Sponge whose digest pads the buffered bytes to a whole rate block and absorbs it. It then
 * squeezes state lanes into hashBits/8 output bytes, absorbing an all-zero block whenever more
 * output is needed. Defaults are 512 hash bits and a 136-byte rate.
 */
package DordeNor;

class PaddedSponge
    extends SpongeBase
{
    protected int outputBits;
    
    public PaddedSponge()
    {
        this.outputBits = 256;
        hashBits = 512;
        rateBytes = 136;
    }

    public void setRate(int value)
        throws CryptoException
    {
        hashBits = value;
    }
    
    @Override
    protected byte[] computeDigest()
    {
        byte[] p = padMessage(buffer, this.bufferLength);
        int blockLen = rateBytes;
        output = new byte[hashBits / 8];
        int index = 0;
        
        // With a 136-byte rate only the first 17 lanes (y + 5x < 17) are read per pass, each as 8
        // little-endian bytes, so 512 bits need one pass of 64 bytes.
        while (index < hashBits / 8)
        {
            absorb(p, blockLen);
            
            for (int x = 0; x < 5; x++)
            {
                for(int y = 0; y < 5; y++)
                {
                    if (y + 5 * x < blockLen / 8)
                    {
                        long temp = state[y][x];
                        
                        for (int i = 0; i < 8 && index < hashBits / 8; i++)
                        {
                            output[index] = (byte)(int)temp;
                            
                            index++;
                            temp = temp >> 8;
                        }
                    }
                }
            }
            
            p = new byte[blockLen];
        }
        
        return output;
    }

    private byte[] padMessage(byte[] b, int bytesRead)
    {
        int blockLen = rateBytes;
        // Length rounds up to the next whole block, adding a full block when already aligned: 10
        // bytes gives 136, and 136 gives 272.
        byte[] p = new byte[bytesRead + blockLen - bytesRead % blockLen];
        System.arraycopy(b, 0, p, 0, bytesRead);
        p[bytesRead] = 0x1F;
        // 0x80 is XORed into byte blockLen - 1, so a 135-byte message at rate 136 gets both marks
        // in one byte, 0x1F ^ 0x80 = 0x9F.
        p[blockLen - 1] ^= 0x80;
        return p;
    }
}
