/*
 * Supplies a triple-DES BlockCipher. It fixes the allowed key sizes and the default, builds
 * encryptor and decryptor transforms from the inherited mode and padding, and adds parity checks
 * when a key is set.
 */
package DordeNor;

public class TripleDesCipher
      extends BlockCipher {

  public TripleDesCipher() {
    this.keySizes = new KeySizeSpec[] {new KeySizeSpec(128, 192, 64)};
    this.defaultKeySize = 128;
  }

  @Override
  public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoOpException {
    return new TripleDesEncryptor(key, iv, this.cipherMode, this.padding);
  }

  @Override
  public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoOpException {
    // The decryptor takes padding before cipherMode and also gets feedbackSize, an argument order
    // that differs from the encryptor's, so keep each order when editing.
    return new KeyedBlockCipher(key, iv, this.padding, this.cipherMode, this.feedbackSize);
  }

  @Override
  public void setKey(byte[] key) throws CryptoException {
    // super.setKey runs first so this.key is set. checkParity then runs on the 8-byte blocks at
    // offsets 0 and 8, and at 16 only for a 24-byte key, so a 16-byte key gets two checks.
    super.setKey(key);
    checkParity(this.key, 0);
    checkParity(this.key, 8);
    if (this.key.length == 24) {
      checkParity(this.key, 16);
    }
  }

}
