package DordeNor;

/**
 * This class can be used to decode Huffman code using a decoding
 * table.
 *
 */
class HuffmanDecoder {

    /**
     * This is the lookup table: the low 4 bits contain the number of
     * bits that must be shifted out of the bit buffer.  The remaining
     * bits contain the value (or a negated offset into the table).
     */
    private short[] table;

    /**
     * The lengths are 144 codes of 8 bits, 112 of 9, 24 of 7 and 8 of 8. Together they fill the
     * code space exactly (0.5625 + 0.21875 + 0.1875 + 0.03125 = 1), so code 101 cannot occur here.
     */
    static HuffmanDecoder fixedLiteralTable() {
        try {
            // Fixed literal/length code lengths.
            byte[] literals = new byte[288];
            int i = 0;
            while (i < 144) {
                literals[i++] = 8;
            }
            while (i < 256) {
                literals[i++] = 9;
            }
            while (i < 280) {
                literals[i++] = 7;
            }
            while (i < 288) {
                literals[i++] = 8;
            }
            return new HuffmanDecoder(literals);
        } 
        catch (CodedException ofe) {
            if(ofe.getCode() == 101) return null;
            else throw ofe;
        }
    }

    /**
     * Thirty-two 5-bit codes give 32 << 11 = 65536, which is a complete code.
     */
    static HuffmanDecoder fixedDistanceTable() {
        try {
            byte[] distance = new byte[32];
            for (int i = 0; i < 32; i++) {
                distance[i] = 5;
            }
            return new HuffmanDecoder(distance);
        } 
        catch (CodedException ofe) {
            if(ofe.getCode() == 101) return null;
            else throw ofe;       
        }
    }
    /**
     * Construct a new huffman decoder.
     *
     * @param crnLen crnLen[i] is the code length for code
     * <code>i</code>.  A length of 0 indicates that the code is not
     * present.
     */
    HuffmanDecoder(byte[] crnLen)
    throws CodedException {
        buildTable(crnLen);
    }


    private void buildTable(byte[] crnLen)
    throws CodedException {
        /**
         * count[i] counts the numbers of codes of length i.
         */
        int count[] = new int[16];

        /**
         * The code without any length, doubled for each length.
         */
        int code = 0;

        /**
         * Next free slot in our secondary table.  Second table
         * follows immediatly our first table.
         */
        int slot = 512;

        /**
         * nextCode[i] is the next code with length i.
         */
        int nextCode[] = new int[16];
        for (int i = 0; i < 16; i++) {
            count[i] = 0;
        }

        for (int i = 0; i < nextCode.length; i++) {
            nextCode[i] = 0;
        }

        for (int i = 0; i < crnLen.length; i++) {
            if (crnLen[i] > 0) {
                count[crnLen[i]]++;
            }
        }
        // nextCode holds the first code of each length, left-aligned in 16 bits. count[bits] <<
        // (16 - bits) is the code space that length takes.
        for (int bits = 1; bits <= 15; bits++) {
            nextCode[bits] = code;
            code += count[bits] << (16 - bits);
            // Each length from 10 up reserves 1 << (bits - 9) secondary entries for every new
            // 9-bit prefix it covers.
            if (bits >= 10) {
                /* Reserve secondary table slots for codes longer than 9 bits. */
                slot += (code & 0x1ff80) - (nextCode[bits] & 0x1ff80) >> (16 - bits);
            }
        }
        // A complete set of lengths leaves code at 1 << 16, whose low 15 bits are zero. Anything
        // else throws code 101.
        if ((code & 0x7fff) != 0) {
            /**
             * The code lengths must form a complete code.
             */
            throw new CodedException(101,
                                    "Code lengths don't add up ");
        }
        // Entries 0 to 511 form the primary table, indexed by 9 peeked bits. The secondary tables
        // follow from 512.
        this.table = new short[slot];

        /*
         * Now fill in the codes with length > 9.  We do this backward
         * so that symbols with longer lengths (and smaller codes)
         * have the first chance to expand.
         *
         * The bit reversed index of a codes of length <= 9 lies in
         * the low range [0..512), so the extended tables (containing
         * offsets >= 512) don't conflict.
         */
        slot = 512;
        for (int bits = 15; bits >= 10; bits--) {
            int end = code & 0x1ff80;
            code -= count[bits] << (16 - bits);

            /*
             * Now we only have the codes for this length [code,end);
             * this is sorted ascendingly.
             */
            for (int i = code & 0x1ff80; i < end; i += 1 << 7) {
                // The index of i reversed.
                int rev = BitReverser.a(i);
                // A long-prefix entry holds the negated secondary start shifted left by 4, with a
                // code length in the low 4 bits. decodeSymbol peeks that many bits.
                table[rev] = (short) ((-slot << 4) | bits);
                int skip = 1 << (bits - 9);
                slot += skip;
            }
        }

        for (int value = 0; value < crnLen.length; value++) {
            int len = crnLen[value];
            if (len == 0) {
                continue;
            }

            code = nextCode[len];
            int rev = BitReverser.a(code);

            // A short code fills every primary entry whose low len bits match, stepping by 1 <<
            // len. For example, a 7-bit code fills 512 / 128 = 4 entries.
            if (len <= 9) {
                do {
                    table[rev] = (short) ((value << 4) | len);
                    rev += 1 << len;
                } while (rev < 512);
            } else {
                // The primary entry written above supplies the secondary start and, through its
                // length, the bound on how far rev steps.
                int index = table[rev & 0x1ff];
                int skip = 1 << ((index & 15));
                index = -(index >> 4);
                /*
                 * Now fill this symbol into the extended table.
                 */
                do {
                    table[index | (rev >> 9)] = (short) ((value << 4) | len);
                    rev += 1 << len; 
                } while (rev < skip);
            }
            // Moves to the next code of this length; for length 8 this adds 1 << 8 in the
            // left-aligned form.
            nextCode[len] = code + (1 << (16 - len));
        }
    }

    /**
     * Reads the next symbol using the decoding table.
     *
     * @return The next symbol, or -1 if not enough bits are available.
     */
    public int decodeSymbol(BitBuffer buffer2) {
        int lookahead, symbol;
        // A negative peek means fewer than 9 bits are buffered. That case is handled at the end
        // with whatever bits remain.
        if ((lookahead = buffer2.peekBits(9)) >= 0) {
            if ((symbol = table[lookahead]) >= 0) {
                buffer2.skipBits(symbol & 15);
                return symbol >> 4;
            }
            /* Long code: look up the rest in the secondary table. */
            int secondIndex = -(symbol >> 4);
            // Peeks as many bits as the length stored for this prefix. The low 9 bits chose the
            // primary entry, and the rest index the secondary one.
            if ((lookahead = buffer2.peekBits(symbol & 0xf)) >= 0) {
                symbol = table[secondIndex | (lookahead >> 9)];
                buffer2.skipBits(symbol & 0xf);
                return symbol >> 4;
            }
            // Near the end of input, a long code is accepted only if it fits in the remaining
            // bits; otherwise -1 is returned and nothing is consumed.
            int bits = buffer2.getBitCount();
            lookahead = buffer2.peekBits(bits);
            symbol = table[secondIndex | (lookahead >> 9)];
            if ((symbol & 0xf) <= bits) {
                buffer2.skipBits(symbol & 15);
                return symbol >> 4;
            }
            return -1;
        }

        // With fewer than 9 bits, only a short code no longer than the buffered bits is returned.
        int bits = buffer2.getBitCount();
        lookahead = buffer2.peekBits(bits);
        symbol = table[lookahead];
        if (symbol >= 0 && (symbol & 15) <= bits) {
            buffer2.skipBits(symbol & 15);
            return symbol >> 4;
        }
        return -1;
    }
}
