/*
 * Keeps three integer keys that update mixes with each input byte through Crc32.update and a
 * multiply, and nextByte derives one output byte from the third key.
 */
package DordeNor;

class RandomByteSource {
    private int key0 = 0x12345678;
    private int key1 = 0x23456789;
    private int key2 = 0x34567890;

    public RandomByteSource() {
    }

    // derives the next stream byte from the third key
    public byte nextByte() {
        int temp = this.key2 & '\uffff' | 2;
        return (byte) (temp * (temp ^ 1) >> 8);
    }

    public void update(byte value) {
        this.key0 = Crc32.update(this.key0, value);
        this.key1 += this.key0 & 255;
        this.key1 = this.key1 * 134775813 + 1;
        this.key2 = Crc32.update(this.key2, (byte) (this.key1 >> 24));
    }
}
