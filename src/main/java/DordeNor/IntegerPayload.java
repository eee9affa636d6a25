package DordeNor;

class IntegerPayload extends BasePayload {

  private int value = 0;

  /**
   * Sets the value of the payload.
   * 
   * @param value The value to set.
   */
  public void setValue(int value) {
    this.value = value;
  }
  
  /**
   * Returns the value of the payload.
   * 
   * @return The value of the payload.
   */
  public int getValue() {
    return this.value;
  }

  @Override
  public byte[] toBytes() {
    SshBuffer writer = new SshBuffer();
    // Writes the value into an SshBuffer, then sets type 8 and the payload before the base class
    // frames them.
    writer.writeInt(value);
    
    setType(8);
    setPayload(writer.toByteArray());
    
    return super.toBytes();
  }
  

  @Override
  public void fromBytes(byte[] payload) {
    // The base class must parse first so getPayload holds the body that carries the int.
    super.fromBytes(payload);
    
    SshBuffer wrt = new SshBuffer(this.getPayload());
    this.value = wrt.readInt();
  }
  
}
