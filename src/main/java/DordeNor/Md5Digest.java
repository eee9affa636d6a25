/*
 * Computes an MD5 digest incrementally. update feeds bytes into a 64-byte buffer and runs
 * transformBlock on each full block, which mixes it into the four-word chaining state, while
 * bitCount keeps the total message length in bits. digest pads the message with 0x80, zeros and
 * that length, pushes the padding through update, and returns the state as 16 little-endian bytes.
 * reset restores the starting state, and clone copies all three arrays so a partial hash can be
 * forked.
 */
package DordeNor;

public class Md5Digest extends SecureContext
{
    /**
     * Left-rotation amounts per round; each round cycles through its four values in step order a,
     * d, c, b.
     */
    private static final int round1Shift0 = 7;
    private static final int round1Shift1 = 12;
    private static final int round1Shift2 = 17;
    private static final int round1Shift3 = 22;

    private static final int round2Shift0 = 5;
    private static final int round2Shift1 = 9;
    private static final int round2Shift2 = 14;
    private static final int round2Shift3 = 20;

    private static final int round3Shift0 = 4;
    private static final int round3Shift1 = 11;
    private static final int round3Shift2 = 16;
    private static final int round3Shift3 = 23;

    private static final int round4Shift0 = 6;
    private static final int round4Shift1 = 10;
    private static final int round4Shift2 = 15;
    private static final int round4Shift3 = 21;

    /**
     * Chaining words a, b, c and d; each transformBlock adds its result into these.
     */
    private int[] state = new int[4];
    /**
     * Message length in bits as a 64-bit count split over two ints, low word first.
     */
    private int[] bitCount = new int[2];
    /**
     * Bytes of an unfinished block; only positions below the buffered count, bitCount[0] / 8 mod
     * 64, hold live data.
     */
    private byte[] buffer = new byte[64];

    public Md5Digest()
    {
        // A 128-bit output, which digest returns as 16 bytes.
        digestBits = 128;
        try
        {
            reset();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The new instance starts from reset values and then has each array copied element by
        // element, so later updates to either object don't affect the other.
        Md5Digest copy = new Md5Digest();
        for (int i = 0; i < state.length; i++)
        {
            copy.state[i] = state[i];
        }
        for (int i = 0; i < bitCount.length; i++)
        {
            copy.bitCount[i] = bitCount[i];
        }
        for (int i = 0; i < buffer.length; i++)
        {
            copy.buffer[i] = buffer[i];
        }
        return copy;
    }

    @Override
    public void reset()
    {
        bitCount[0] = bitCount[1] = 0;

        // The standard MD5 starting chaining values.
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;

        for (int i = 0; i < buffer.length; i++)
        {
            buffer[i] = 0;
        }
    }

    public int[] getState()
    {
        // Returns the live array, not a copy, so callers see and can change the ongoing state.
        return state;
    }

    @Override
    protected void update( byte[] buf, int offset, int len )
    {
        // Bytes already buffered: the bit count divided by 8, modulo 64. E.g. after 70 bytes the
        // count is 560 bits and index is 6, so 58 more bytes complete the block.
        int index = (bitCount[0] >>> 3) & 0x3f;
        bitCount [0] += len << 3;
        // carry into the high word of the bit count
        if ( ( bitCount[0] & 0xffffffffL ) < len << 3 )
        {
            // Masking with 0xffffffffL compares the low word unsigned; after a wrap the new sum is
            // smaller than the amount added.
            bitCount[1]++;
        }
        // len >>> 29 gives the bits of len * 8 above 32, which the low word could not hold.
        bitCount[1] += (len >>> 29);
        int partLen = 64 - index;

        int total = 0;

        // Enough input to finish the buffered block: fill it, transform it, then hash whole
        // 64-byte chunks straight from buf and keep the rest. E.g. with index 6 and len 200, 58
        // bytes complete the buffer, chunks start at 58 and 122, and the 14 bytes from 186 go to
        // buffer[0].
        if ( len >= partLen )
        {
            System.arraycopy( buf, offset, buffer, index, partLen );
            transformBlock( buffer );
            byte[] data = new byte[64];
            for ( total = partLen; total + 63 < len; total += 64 )
            {
                System.arraycopy( buf, total + offset, data, 0, data.length );
                transformBlock( data );
            }
            index = 0;
        }

        // Stores the leftover tail; when no block completed, total is 0 and all len bytes are
        // appended at index.
        System.arraycopy( buf, offset + total, buffer, index, len - total );
    }

    @Override
    protected byte[] digest()
    {
        // The length is captured before padding, because the update calls below add the padding to
        // bitCount.
        byte[] bits = intsToBytes( bitCount );
        int index = ( bitCount[0] >>> 3 ) & 0x3f;
        // Pads to 56 bytes past a block boundary so the 8-byte length ends the final block. Index
        // 10 gives 46 bytes; index 60 gives 60, reaching 120. At index 56 exactly, a full 64-byte
        // pad is added.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        byte[] padding = new byte[padLen];

        // The first padding byte carries a single 1 bit; the rest are zeros.
        padding[0] = (byte)0x80;
        for (int i = 1; i < padLen; i++)
        {
            padding[i] = 0;
        }
        update( padding, 0, padding.length );
        update( bits, 0, bits.length );

        // The four state words become 16 bytes, low byte of state[0] first.
        digestValue = intsToBytes( state );
        return digestValue;
    }

    private void transformBlock ( byte[] block )
    {
        // Runs one 64-byte block through four rounds of 16 steps on copies of the state, then adds
        // the results back into state.
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];

        int[] x = bytesToInts( block );

        /* Round 1 */

        a += ( ( b & c ) | ( ~b & d ) ) + x[0] + 0xd76aa478;
        // Each step adds a bitwise function of the other three words, one message word and a
        // constant. It rotates the 32-bit sum left by the round's shift (<< s with >>> 32 - s),
        // then adds the next word. Round 1 selects c or d per bit of b and uses x in order 0 to
        // 15.
        a = ( (a << round1Shift0) | (a >>> (32 - round1Shift0)) ) + b;    /* 1 */
        d += ( ( a & b ) | ( ~a & c ) ) + x[1] + 0xe8c7b756;    /* 2 */
        d = ( (d << round1Shift1) | (d >>> (32 - round1Shift1)) ) + a;
        c += ( ( d & a ) | ( ~d & b ) ) + x[2] + 0x242070db;    /* 3 */
        c = ( (c << round1Shift2) | (c >>> (32 - round1Shift2)) ) + d;
        b += ( ( c & d ) | ( ~c & a ) ) + x[3] + 0xc1bdceee;    /* 4 */
        b = ( (b << round1Shift3) | (b >>> (32 - round1Shift3)) ) + c;
        a += ( ( b & c ) | ( ~b & d ) ) + x[4] + 0xf57c0faf;    /* 5 */
        a = ( (a << round1Shift0) | (a >>> (32 - round1Shift0)) ) + b;
        d += ( ( a & b ) | ( ~a & c ) ) + x[5] + 0x4787c62a;    /* 6 */
        d = ( (d << round1Shift1) | (d >>> (32 - round1Shift1)) ) + a;
        c += ( ( d & a ) | ( ~d & b ) ) + x[6] + 0xa8304613;    /* 7 */
        c = ( (c << round1Shift2) | (c >>> (32 - round1Shift2)) ) + d;
        b += ( ( c & d ) | ( ~c & a ) ) + x[7] + 0xfd469501;    /* 8 */
        b = ( (b << round1Shift3) | (b >>> (32 - round1Shift3)) ) + c;
        a += ( ( b & c ) | ( ~b & d ) ) + x[8] + 0x698098d8;    /* 9 */
        a = ( (a << round1Shift0) | (a >>> (32 - round1Shift0)) ) + b;
        d += ( ( a & b ) | ( ~a & c ) ) + x[9] + 0x8b44f7af;   /* 10 */
        d = ( (d << round1Shift1) | (d >>> (32 - round1Shift1)) ) + a;
        c += ( ( d & a ) | ( ~d & b ) ) + x[10] + 0xffff5bb1; /* 11 */
        c = ( (c << round1Shift2) | (c >>> (32 - round1Shift2)) ) + d;
        b += ( ( c & d ) | ( ~c & a ) ) + x[11] + 0x895cd7be; /* 12 */
        b = ( (b << round1Shift3) | (b >>> (32 - round1Shift3)) ) + c;
        a += ( ( b & c ) | ( ~b & d ) ) + x[12] + 0x6b901122; /* 13 */
        a = ( (a << round1Shift0) | (a >>> (32 - round1Shift0)) ) + b;
        d += ( ( a & b ) | ( ~a & c ) ) + x[13] + 0xfd987193; /* 14 */
        d = ( (d << round1Shift1) | (d >>> (32 - round1Shift1)) ) + a;
        c += ( ( d & a ) | ( ~d & b ) ) + x[14] + 0xa679438e; /* 15 */
        c = ( (c << round1Shift2) | (c >>> (32 - round1Shift2)) ) + d;
        b += ( ( c & d ) | ( ~c & a ) ) + x[15] + 0x49b40821; /* 16 */
        b = ( (b << round1Shift3) | (b >>> (32 - round1Shift3)) ) + c;

         /* Round 2 */
        a += ( ( b & d ) | ( c & ~d ) ) + x[1] + 0xf61e2562; /* 17 */
        // Round 2 selects b or c per bit of d and takes message words 1, 6, 11, 0 and so on,
        // stepping by 5 mod 16.
        a = ( (a << round2Shift0) | (a >>> (32 - round2Shift0)) ) + b;
        d += ( ( a & c ) | ( b & ~c ) ) + x[6] + 0xc040b340; /* 18 */
        d = ( (d << round2Shift1) | (d >>> (32 - round2Shift1)) ) + a;
        c += ( ( d & b ) | ( a & ~b ) ) + x[11] + 0x265e5a51; /* 19 */
        c = ( (c << round2Shift2) | (c >>> (32 - round2Shift2)) ) + d;
        b += ( ( c & a ) | ( d & ~a ) ) + x[0] + 0xe9b6c7aa; /* 20 */
        b = ( (b << round2Shift3) | (b >>> (32 - round2Shift3)) ) + c;
        a += ( ( b & d ) | ( c & ~d ) ) + x[5] + 0xd62f105d; /* 21 */
        a = ( (a << round2Shift0) | (a >>> (32 - round2Shift0)) ) + b;
        d += ( ( a & c ) | ( b & ~c ) ) + x[10] + 0x02441453; /* 22 */
        d = ( (d << round2Shift1) | (d >>> (32 - round2Shift1)) ) + a;
        c += ( ( d & b ) | ( a & ~b ) ) + x[15] + 0xd8a1e681; /* 23 */
        c = ( (c << round2Shift2) | (c >>> (32 - round2Shift2)) ) + d;
        b += ( ( c & a ) | ( d & ~a ) ) + x[4] + 0xe7d3fbc8; /* 24 */
        b = ( (b << round2Shift3) | (b >>> (32 - round2Shift3)) ) + c;
        a += ( ( b & d ) | ( c & ~d ) ) + x[9] + 0x21e1cde6; /* 25 */
        a = ( (a << round2Shift0) | (a >>> (32 - round2Shift0)) ) + b;
        d += ( ( a & c ) | ( b & ~c ) ) + x[14] + 0xc33707d6; /* 26 */
        d = ( (d << round2Shift1) | (d >>> (32 - round2Shift1)) ) + a;
        c += ( ( d & b ) | ( a & ~b ) ) + x[3] + 0xf4d50d87; /* 27 */
        c = ( (c << round2Shift2) | (c >>> (32 - round2Shift2)) ) + d;
        b += ( ( c & a ) | ( d & ~a ) ) + x[8] + 0x455a14ed; /* 28 */
        b = ( (b << round2Shift3) | (b >>> (32 - round2Shift3)) ) + c;
        a += ( ( b & d ) | ( c & ~d ) ) + x[13] + 0xa9e3e905; /* 29 */
        a = ( (a << round2Shift0) | (a >>> (32 - round2Shift0)) ) + b;
        d += ( ( a & c ) | ( b & ~c ) ) + x[2] + 0xfcefa3f8; /* 30 */
        d = ( (d << round2Shift1) | (d >>> (32 - round2Shift1)) ) + a;
        c += ( ( d & b ) | ( a & ~b ) ) + x[7] + 0x676f02d9; /* 31 */
        c = ( (c << round2Shift2) | (c >>> (32 - round2Shift2)) ) + d;
        b += ( ( c & a ) | ( d & ~a ) ) + x[12] + 0x8d2a4c8a; /* 32 */
        b = ( (b << round2Shift3) | (b >>> (32 - round2Shift3)) ) + c;

         /* Round 3 */
        a += ( b ^ c ^ d ) + x[5] + 0xfffa3942; /* 33 */
        // Round 3 uses the XOR of the three other words and steps through message words by 3,
        // starting at 5.
        a = ( (a << round3Shift0) | (a >>> (32 - round3Shift0)) ) + b;
        d += ( a ^ b ^ c ) + x[8] + 0x8771f681; /* 34 */
        d = ( (d << round3Shift1) | (d >>> (32 - round3Shift1)) ) + a;
        c += ( d ^ a ^ b ) + x[11] + 0x6d9d6122; /* 35 */
        c = ( (c << round3Shift2) | (c >>> (32 - round3Shift2)) ) + d;
        b += ( c ^ d ^ a ) + x[14] + 0xfde5380c; /* 36 */
        b = ( (b << round3Shift3) | (b >>> (32 - round3Shift3)) ) + c;
        a += ( b ^ c ^ d ) + x[1] + 0xa4beea44; /* 37 */
        a = ( (a << round3Shift0) | (a >>> (32 - round3Shift0)) ) + b;
        d += ( a ^ b ^ c ) + x[4] + 0x4bdecfa9; /* 38 */
        d = ( (d << round3Shift1) | (d >>> (32 - round3Shift1)) ) + a;
        c += ( d ^ a ^ b ) + x[7] + 0xf6bb4b60; /* 39 */
        c = ( (c << round3Shift2) | (c >>> (32 - round3Shift2)) ) + d;
        b += ( c ^ d ^ a ) + x[10] + 0xbebfbc70; /* 40 */
        b = ( (b << round3Shift3) | (b >>> (32 - round3Shift3)) ) + c;
        a += ( b ^ c ^ d ) + x[13] + 0x289b7ec6; /* 41 */
        a = ( (a << round3Shift0) | (a >>> (32 - round3Shift0)) ) + b;
        d += ( a ^ b ^ c ) + x[0] + 0xeaa127fa; /* 42 */
        d = ( (d << round3Shift1) | (d >>> (32 - round3Shift1)) ) + a;
        c += ( d ^ a ^ b ) + x[3] + 0xd4ef3085; /* 43 */
        c = ( (c << round3Shift2) | (c >>> (32 - round3Shift2)) ) + d;
        b += ( c ^ d ^ a ) + x[6] + 0x04881d05; /* 44 */
        b = ( (b << round3Shift3) | (b >>> (32 - round3Shift3)) ) + c;
        a += ( b ^ c ^ d ) + x[9] + 0xd9d4d039; /* 45 */
        a = ( (a << round3Shift0) | (a >>> (32 - round3Shift0)) ) + b;
        d += ( a ^ b ^ c ) + x[12] + 0xe6db99e5; /* 46 */
        d = ( (d << round3Shift1) | (d >>> (32 - round3Shift1)) ) + a;
        c += ( d ^ a ^ b ) + x[15] + 0x1fa27cf8; /* 47 */
        c = ( (c << round3Shift2) | (c >>> (32 - round3Shift2)) ) + d;
        b += ( c ^ d ^ a ) + x[2] + 0xc4ac5665; /* 48 */
        b = ( (b << round3Shift3) | (b >>> (32 - round3Shift3)) ) + c;

         /* Round 4 */
        a += ( c ^ ( b | ~d ) ) + x[0] + 0xf4292244; /* 49 */
        // Round 4 uses functions of the form c ^ (b | ~d) and steps through message words by 7,
        // starting at 0.
        a = ( (a << round4Shift0) | (a >>> (32 - round4Shift0)) ) + b;
        d += ( b ^ ( a | ~c ) ) + x[7] + 0x432aff97; /* 50 */
        d = ( (d << round4Shift1) | (d >>> (32 - round4Shift1)) ) + a;
        c += ( a ^ ( d | ~b ) ) + x[14] + 0xab9423a7; /* 51 */
        c = ( (c << round4Shift2) | (c >>> (32 - round4Shift2)) ) + d;
        b += ( d ^ ( c | ~a ) ) + x[5] + 0xfc93a039; /* 52 */
        b = ( (b << round4Shift3) | (b >>> (32 - round4Shift3)) ) + c;
        a += ( c ^ ( b | ~d ) ) + x[12] + 0x655b59c3; /* 53 */
        a = ( (a << round4Shift0) | (a >>> (32 - round4Shift0)) ) + b;
        d += ( b ^ ( a | ~c ) ) + x[3] + 0x8f0ccc92; /* 54 */
        d = ( (d << round4Shift1) | (d >>> (32 - round4Shift1)) ) + a;
        c += ( a ^ ( d | ~b ) ) + x[10] + 0xffeff47d; /* 55 */
        c = ( (c << round4Shift2) | (c >>> (32 - round4Shift2)) ) + d;
        b += ( d ^ ( c | ~a ) ) + x[1] + 0x85845dd1; /* 56 */
        b = ( (b << round4Shift3) | (b >>> (32 - round4Shift3)) ) + c;
        a += ( c ^ ( b | ~d ) ) + x[8] + 0x6fa87e4f; /* 57 */
        a = ( (a << round4Shift0) | (a >>> (32 - round4Shift0)) ) + b;
        d += ( b ^ ( a | ~c ) ) + x[15] + 0xfe2ce6e0; /* 58 */
        d = ( (d << round4Shift1) | (d >>> (32 - round4Shift1)) ) + a;
        c += ( a ^ ( d | ~b ) ) + x[6] + 0xa3014314; /* 59 */
        c = ( (c << round4Shift2) | (c >>> (32 - round4Shift2)) ) + d;
        b += ( d ^ ( c | ~a ) ) + x[13] + 0x4e0811a1; /* 60 */
        b = ( (b << round4Shift3) | (b >>> (32 - round4Shift3)) ) + c;
        a += ( c ^ ( b | ~d ) ) + x[4] + 0xf7537e82; /* 61 */
        a = ( (a << round4Shift0) | (a >>> (32 - round4Shift0)) ) + b;
        d += ( b ^ ( a | ~c ) ) + x[11] + 0xbd3af235; /* 62 */
        d = ( (d << round4Shift1) | (d >>> (32 - round4Shift1)) ) + a;
        c += ( a ^ ( d | ~b ) ) + x[2] + 0x2ad7d2bb; /* 63 */
        c = ( (c << round4Shift2) | (c >>> (32 - round4Shift2)) ) + d;
        b += ( d ^ ( c | ~a ) ) + x[9] + 0xeb86d391; /* 64 */
        b = ( (b << round4Shift3) | (b >>> (32 - round4Shift3)) ) + c;

        // Adding, rather than replacing, chains this block onto the previous state; int overflow
        // wraps modulo 2^32 as the algorithm needs.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    private byte[] intsToBytes( int[] buf )
    {
        // Little-endian: each int becomes four bytes, lowest first, so 0x67452301 gives 01 23 45
        // 67.
        int count = buf.length * 4;
        byte[] b = new byte[count];

        int watch1 = 0;
        int watch2 = 0;
        while (watch2 < count)
        {
            b[watch2++] = (byte)buf[watch1];
            b[watch2++] = (byte)(buf[watch1] >>> 8);
            b[watch2++] = (byte)(buf[watch1] >>> 16);
            b[watch2++] = (byte)(buf[watch1++] >>> 24);
        }
        return b;
    }

    private int[] bytesToInts ( byte[] b )
    {
        // Four bytes per int, little-endian; a 64-byte block gives x[0] to x[15], and any trailing
        // bytes beyond a multiple of four are ignored.
        int[] buf = new int[b.length / 4];
        int byteCount = 0;
        for ( int i = 0; i < buf.length; i++ )
        {
            // The masks strip the sign extension of byte: byte 0x80 shifted left by 8 is
            // 0xffff8000, and & 0x0000ff00 leaves 0x8000.
            buf[i] = (b[byteCount++] & 0x000000ff)
                | ((b[byteCount++] << 8) & 0x0000ff00)
                | ((b[byteCount++] << 16) & 0x00ff0000)
                | ((b[byteCount++] << 24) & 0xff000000);
        }
        return buf;
    }
}
