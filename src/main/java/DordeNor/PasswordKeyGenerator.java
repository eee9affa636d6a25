package DordeNor;

/**
 * Derives bytes by hashing the seed followed by a 4-byte big-endian counter starting at 0, then
 * joining the hashes in order.
 */
public class PasswordKeyGenerator extends ByteGeneratorBase {

    private String hashAlgorithm;

    public PasswordKeyGenerator()
    {
        this.hashAlgorithm = "SHA1";
    }

    /*
     * Gets the hash algorithm.
     */
    public String getHashAlgorithm ()
    {
        return this.hashAlgorithm;
    }

    /*
     * Sets the hash algorithm.
     */
    public void setHashAlgorithm (String value) throws Exception
    {
        if (value == null)
            throw new MissingArgumentException("value");
        this.hashAlgorithm = value;
    }

    /*
     * Fills sizeInBytes bytes with hashes of the seed followed by a big-endian counter.
     */
    @Override
    public byte[] generateBytes (byte[] seed, int sizeInBytes) throws CryptoException
    {
        // checks parameters
        if (seed == null)
            throw new MissingArgumentException("rgbSeed");
        if (sizeInBytes < 0)
            throw new IndexOutOfBoundsException("Argument cannot be neagtive (cbReturn).");

        byte[] retVal = new byte [sizeInBytes];
        SecureContext key = CipherFactory.forName(hashAlgorithm);
        byte[] intbuffer = new byte[4];
        int hashSize = key.getBitLength();
        hashSize /= 8;
        byte[] hashVal;
        byte[] buffer;

        int i = 0;
        int currentIndex = 0;
        // With SHA1 (20 bytes) and sizeInBytes 50, three hashes run and the last gives only 10
        // bytes. sizeInBytes 0 returns an empty array without hashing.
        while (currentIndex < sizeInBytes)
        {
            // put i in an array of 4 bytes
            intbuffer[0] = (byte)(i >> 24);
            intbuffer[1] = (byte)(i >> 16);
            intbuffer[2] = (byte)(i >> 8);
            intbuffer[3] = (byte)i;
            // feed the seed to the hash
            buffer = new byte[seed.length];
            key.update(seed, 0, seed.length, buffer, 0);
            // feed int(i) to the hash
            key.doFinal(intbuffer, 0, intbuffer.length);
            // compute hash, and copy at retVal[currentIndex]
            hashVal = key.getHash();

            int copySize = 0;
            if (hashSize <= sizeInBytes - currentIndex)
                copySize = hashSize;
            else
                copySize = sizeInBytes - currentIndex;

            System.arraycopy(hashVal, 0, retVal, currentIndex, copySize);

            currentIndex += hashSize;
            // clear previous hash
            key.reset();
            i++;
        }
        return retVal;
    }
}
