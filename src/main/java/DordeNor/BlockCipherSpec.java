package DordeNor;

/**
 * Represents a block cipher specification.
 */
public class BlockCipherSpec extends BlockCipher {
  public BlockCipherSpec() {
        this.legalKeySizes = new KeySizeSpec[] { new KeySizeSpec(8, 128, 8) };
    this.legalBlockSizes = new KeySizeSpec[] { new KeySizeSpec(64, 64, 0) };
    this.blockSize = 64;
    this.ivSize = 64;
    this.keySize = 64;
    this.mode = 1;
    this.padding = 1;
  }

  @Override
  public void setRandomKey() throws DigestException {
    setKey(KeyFactory2.randomBytes(this.keySize / 8));
  }

  @Override
  public void setRandomNonce() throws DigestException {
    setNonce(KeyFactory2.randomBytes(this.ivSize / 8));
  }

  @Override
  public CipherTransform createEncryptor(byte[] key, byte[] nonce) throws
      DigestException {
    return new CbcEncryptor(key, nonce, this.mode, this.padding);
  }

  @Override
  public CipherTransform createDecryptor(byte[] key, byte[] nonce) throws
      DigestException {
    return new CbcDecryptor(key, nonce, this.mode, this.padding);
  }
}
