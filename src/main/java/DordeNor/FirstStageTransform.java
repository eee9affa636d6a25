/*
 * Encodes and decodes a constructed element holding a BytesPacket followed by an Asn1Integer,
 * tagged 16 | 32, the DER SEQUENCE tag 0x30. Both parts go into a scratch buffer before wrapping,
 * and decoding stops at the first failing part.
 */
package DordeNor;

/**
 * Constructed element made of two nested parts, written and parsed in sequence.
 */
class FirstStageTransform extends AsnElement {

  BytesPacket firstStage = new BytesPacket();
  Asn1Integer secondStage = new Asn1Integer();

  public FirstStageTransform() {
    super();
    tag = (byte) (16 | 32);
  }

  @Override
  public void encode(DerReader output) {
    DerReader temp = new DerReader();
    firstStage.encode(temp);
    secondStage.encode(temp);

    temp.wrap(tag);
    output.write(temp.toByteArray());
  }

  @Override
  protected int decodeContents(byte[] input, int length) {
    int consumed = firstStage.decode(input, length);
    if(!firstStage.decoded){
      return consumed;
    }

    consumed = secondStage.decode(input, consumed);
    if(!secondStage.decoded){
      return consumed;
    }

    // finishDecode is reached only after both parts report decoded.
    return finishDecode(input, consumed);
  }
}
