package DordeNor;

/**
 * RC2 parameters: the effective key size code followed by a second nested part.
 */
class RC2Cipher extends Asn1Primitive {

  static public final int RC2_ERROR = 223;
  KeyParams keyParams = new KeyParams();
  CipherState cipherState = new CipherState();

  public RC2Cipher() {
    super();
    tag = (byte) (16 | 32);
  }

  public void setKeySize(int keySize) throws ApplicationException {
    // RC2 effective-key-bits version codes
    switch (keySize) {
      case 40:
        keyParams.keyCode = 160;
        break;
      case 64:
        keyParams.keyCode = 120;
        break;
      case 128:
        keyParams.keyCode = 58;
        break;
      default:
        throw new ApplicationException(RC2_ERROR, "Unsupported key size for RC2.");
    }
  }

  public int getKeySize() throws ApplicationException {
    switch (keyParams.keyCode) {
      case 160:
        return 40;
      case 120:
        return 64;
      case 58:
        return 128;
      default:
        throw new ApplicationException(RC2_ERROR, "Unsupported key size for RC2.");
    }
  }

  @Override
  public void writeTo(Asn1Output output) throws ApplicationException {
    Asn1Output temp = new Asn1Output();
    keyParams.writeTo(temp);
    cipherState.writeTo(temp);

    temp.writeTag(tag);
    output.write(temp.toBytes());
  }

  @Override
  protected int processBlocks(byte[] buffer, int length) {
    int consumed = keyParams.processBlocks(buffer, length);
    if(!keyParams.complete){
      return consumed;
    }

    consumed = cipherState.processBlocks(buffer, consumed);
    if(!cipherState.complete){
      return consumed;
    }

    return finish(buffer, consumed);
  }
}
