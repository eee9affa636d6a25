/*
 * Delegates encoding a long into a byte range, and decoding it back, to Asn1Strings.
 */
package DordeNor;

class UnsafeByteAccess extends ByteAccess {
    UnsafeByteAccess() {
    }

    @Override
    public void encode(long address, byte[] buffer, int offset, int length) {
        Asn1Strings.encodeLong(address, buffer, offset, length);
    }

    @Override
    public long decode(byte[] buffer, int offset, int length) {
        return Asn1Strings.decodeLong(buffer, offset, length);
    }
}
