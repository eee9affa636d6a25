package DordeNor;

/**
 * RC2 parameters: the effective key size code followed by a second nested part.
 */
class Rc2Parameters extends AsnElement {

  static public final int RC2_ERROR = 223;
  Asn1Integer keyParams = new Asn1Integer();
  BytesPacket cipherState = new BytesPacket();

  public Rc2Parameters() {
    super();
    tag = (byte) (16 | 32);
  }

  public void setKeySize(int keySize) throws ApplicationException {
    // RC2 effective-key-bits version codes
    switch (keySize) {
      case 40:
        keyParams.number = 160;
        break;
      case 64:
        keyParams.number = 120;
        break;
      case 128:
        keyParams.number = 58;
        break;
      default:
        throw new ApplicationException(RC2_ERROR, "Unsupported key size for RC2.");
    }
  }

  public int getKeySize() throws ApplicationException {
    switch (keyParams.number) {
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
  public void encode(DerReader output) {
    DerReader temp = new DerReader();
    keyParams.encode(temp);
    cipherState.encode(temp);

    temp.wrap(tag);
    output.write(temp.toByteArray());
  }

  @Override
  protected int decodeContents(byte[] buffer, int length) {
    int consumed = keyParams.decode(buffer, length);
    if(!keyParams.decoded){
      return consumed;
    }

    consumed = cipherState.decode(buffer, consumed);
    if(!cipherState.decoded){
      return consumed;
    }

    return finishDecode(buffer, consumed);
  }
}
