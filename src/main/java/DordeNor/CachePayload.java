/*
 * Serializes a version, a flags value and three optional byte arrays into one byte array, writing
 * version, dataA, flags, dataB, dataC in that fixed order with each array preceded by its int
 * length.
 */
package DordeNor;

class CachePayload
{
    public int version = 0;

    public byte[] dataA;

    public int flags = 0;

    public byte[] dataB;

    public byte[] dataC;

    public byte[] toBytes() throws java.io.IOException
    {
        BinaryWriter w = new BinaryWriter();
        w.writeInt(version);

        // Null is written as length zero with no bytes following, so a reader cannot tell a null
        // array from an empty one.
        int length = dataA == null ? 0 : dataA.length;
        w.writeInt(length);
        if (length > 0)
            w.writeBytes(dataA);

        w.writeInt(flags);

        length = dataB == null ? 0 : dataB.length;
        w.writeInt(length);
        if (length > 0)
            w.writeBytes(dataB);

        length = dataC == null ? 0 : dataC.length;
        w.writeInt(length);
        if (length > 0)
            w.writeBytes(dataC);

        return w.toByteArray();
    }
}
