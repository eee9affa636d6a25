package DordeNor;

/**
 * Constructed element made of two nested parts, written and parsed in sequence.
 */
class FirstStageTransform extends WireMessage {

  BytesPacket firstStage = new BytesPacket();
  SecondStage secondStage = new SecondStage();

  public FirstStageTransform() {
    super();
    tag = (byte) (16 | 32);
  }

  @Override
  public void writeTo(PacketWriter output) throws CodedException {
    PacketWriter temp = new PacketWriter();
    firstStage.writeTo(temp);
    secondStage.writeTo(temp);

    temp.writeHeader(tag);
    output.write(temp.toBytes());
  }

  @Override
  protected int processBlocks(byte[] input, int length) {
    int consumed = firstStage.processBlocks(input, length);
    if(!firstStage.complete){
      return consumed;
    }

    consumed = secondStage.processBlocks(input, consumed);
    if(!secondStage.complete){
      return consumed;
    }

    return finish(input, consumed);
  }
}
