package DordeNor;

/**
 * The String To Key specifies methods to transform a user-chosen passphrase into key material.
 */
public class StringToKeySpec extends BaseTreeNode {

  /**
   * Type 0    Simple S2K        contains only the hash algorithm octet
   * Type 1    Salted S2K        contains the hash algorithm, plus an 8-octet 
   *                             salt value.
   * Type 3    Iterated and 
   *           Salted S2K        contains the S2K hash algorithm, 8-octet 
   *                             salt value, plus a count octet
   */
  private int type; 
  private int hashAlgorithm;
  private int iterationCount;
  private ByteBuilder3 salt; 

  private ByteBuilder3 description;

  /**
   * Creates and initializes a <code>StringToKeySpec</code> object. 
   */
  public StringToKeySpec() {
    salt = new ByteBuilder3();
    description = new ByteBuilder3();

    // Defaults to type 3 with count byte 0x60, which gives 65536 hashed bytes.
    type = 3;
    hashAlgorithm = 2;
    iterationCount = 0x60; // 96
    
    salt.clear();

    // The salted types encode exactly 8 salt bytes.
    CryptoUtil.padBuffer(salt, 8);
  }

  /**
   * Reads the specifier from the buffer at the offset.
   *
   * @return the number of bytes read
   */
  public int decode(byte[] buffer, int offset) throws CodedException {
    if (buffer == null || buffer.length <= offset) {
      throw new CodedException(
          105, 
          CryptoUtil.errorMessage(105));
    }

    int length = 0;
    int index = offset;

    length += 1;
    // Masked to 0..255, so the hash byte is always read and any type from 1 up reads 8 salt bytes.
    type = 0xff & buffer[index++];

    if (type >= 0) {
      length += 1;
      hashAlgorithm = 0xff & buffer[index++];
    }

    if (type >= 1) {
      length += 8;
      salt.setBytes(CodecUtil.copyRange(buffer, index, 8), 8);
      index += 8;
    }

    if (type == 3) {
      length += 1;
      iterationCount = 0xff & buffer[index];
    }

    // Bytes consumed: 2 for type 0, 10 for types 1 and 2, 11 for type 3.
    return length;
  }

  /**
   * Writes the specifier to the output.
   */
  public void encode(ByteBuilder3 out) throws CodedException {
    out.appendByte((byte)(type & 0xff));

    if (type >= 0) {
      out.appendByte((byte)(hashAlgorithm & 0xff));
    }

    if (type >= 1) {
      out.appendBytes(salt.getBytes(), salt.length());
    }

    if (type == 3) {
      out.appendByte((byte)(iterationCount & 0xff));
    }
  }

  /**
   * Derives key material from a passphrase.
   *
   * @param buffer receives the key material
   * @param phrase the passphrase
   * @param bits the number of key bits to produce
   * @throws KdfException
   */
  public void deriveKey(ByteBuilder3 buffer, String phrase, int bits) throws KdfException {

    ByteBuilder3 data = new ByteBuilder3();
    ByteBuilder3 output = new ByteBuilder3();
  
    if (type >= 1) {
      data.append(salt.getBytes());
    }

    CryptoUtil.appendString(data, phrase);
  
    // Rounds continue until the digests appended to output cover the requested bits.
    byte[] contextBuffer;

    // Each round prefixes the hashed data with one more zero byte.
    for (int i = 0; output.length()*8 < bits; i++) {
      contextBuffer = new byte[i];

      SecureContext context = CryptoUtil.createHash(hashAlgorithm);
      CryptoUtil.updateHash(context, contextBuffer, i);
      CryptoUtil.updateHash(context, data.getBytes(), data.length());

      if (type == 3) {
        
        // The count byte encodes (16 + low nibble) << (high nibble + 6); 0x60 gives 16 << 12 =
        // 65536.
        int cnt = (16 + (iterationCount & 0xf)) << ((iterationCount >> 4) + 6);

        // The first full pass counts toward the total; the last pass is cut to the bytes still
        // owed.
        cnt -= data.length();

        for(; cnt > 0; cnt -= data.length()) {  
          CryptoUtil.updateHash(context, data.getBytes(), 0, data.length() > cnt ? cnt : data.length());
        }
      }

      CryptoUtil.copyDigest(context, output);
    }

    // Rounds bits up to whole bytes: 128 gives 16 and 129 gives 17.
    buffer.appendBytes(output.getBytes(), (bits + 7) / 8);
  }

  @Override
  public String toString() {

    description.setText("Type: ");

    if (type == 0) {
      description.appendText("Simple S2K");
    } else if (type == 1) {
      description.appendText("Salted S2K");
    } else if (type == 3) {
      description.appendText("Iterated and Salted S2K");
    } else {
      // Types other than 0, 1 and 3 describe no fields.
      return "Unknown S2K!!!";
    }

    if (type >= 0) {
      description.appendText(", Hash: ");
      description.appendText(CryptoUtil.hashName(hashAlgorithm));
    }

    if (type >= 1) {
      description.appendText(", Salt: ");
      CryptoUtil.appendHex(salt.getBytes(), salt.length(), description);
    }

    if (type  == 3) {
      description.appendText(", Count: ");
      description.appendNumber(iterationCount);

      description.appendText(", real is: ");
      int cnt = (16 + (iterationCount & 0xf)) << ((iterationCount >> 4) + 6);
      description.appendNumber(cnt);
    }

    return description.getText();
  }
}
