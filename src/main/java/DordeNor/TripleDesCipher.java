package DordeNor;

public class TripleDesCipher
      extends BlockCipherBase {

  public TripleDesCipher() {
    this.keySizes = new KeySizeSpec[] {new KeySizeSpec(128, 192, 64)};
    this.defaultKeySize = 128;
  }

  @Override
  public CipherEngine2 createEncryptor(byte[] key, byte[] iv) throws CryptoOpException {
    return new TripleDesEncryptor(key, iv, this.cipherMode, this.padding);
  }

  @Override
  public CipherEngine2 createDecryptor(byte[] key, byte[] iv) throws CryptoOpException {
    return new TripleDesDecryptor(key, iv, this.cipherMode, this.padding);
  }

  @Override
  public void setKey(byte[] key) throws CryptoOpException {
    super.setKey(key);
    checkParity(this.key, 0);
    checkParity(this.key, 8);
    if (this.key.length == 24) {
      checkParity(this.key, 16);
    }
  }

}
