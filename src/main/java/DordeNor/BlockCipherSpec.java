/*
 * Sets up a cipher description with one key-size range of 8 to 128 bits in steps of 8 and a fixed
 * 64-bit block. It generates random keys and IVs from those sizes and hands the key, nonce, mode
 * and padding to CBC encryptor and decryptor objects.
 */
package DordeNor;

/**
 * Represents a block cipher specification: Blowfish, with keys of 8 to 128 bits.
 */
public class BlockCipherSpec extends BlockCipher {
  public BlockCipherSpec() {
        this.keySizes = new KeySizeSpec[] { new KeySizeSpec(8, 128, 8) };
    // The minimum and maximum are both 64 with a step of 0, so exactly one block size is offered.
    this.blockSizes = new KeySizeSpec[] { new KeySizeSpec(64, 64, 0) };
    this.blockSize = 64;
    this.feedbackSize = 64;
    this.defaultKeySize = 64;
    this.cipherMode = 1;
    this.padding = 1;
  }

  @Override
  public void generateKey() throws CryptoException {
    // defaultKeySize is in bits, so the 64-bit default yields an 8-byte random key.
    setKey(KeyFactory2.randomBytes(this.defaultKeySize / 8));
  }

  @Override
  public void generateIv() throws CryptoException {
    // The IV length follows feedbackSize, so 64 bits gives 8 random bytes.
    setIv(KeyFactory2.randomBytes(this.feedbackSize / 8));
  }

  @Override
  public CipherTransform createEncryptor(byte[] key, byte[] nonce) throws
      CryptoException {
    return new CbcEncryptor(key, nonce, this.cipherMode, this.padding);
  }

  @Override
  public CipherTransform createDecryptor(byte[] key, byte[] nonce) throws
      CryptoException {
    return new CbcDecryptor(key, nonce, this.cipherMode, this.padding);
  }
}
