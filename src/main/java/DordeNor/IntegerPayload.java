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
    SshKeyWriter writer = new SshKeyWriter();
    writer.writeInt(value);
    
    setType(8);
    setPayload(writer.toBytes());
    
    return super.toBytes();
  }
  

  @Override
  public void fromBytes(byte[] payload) {
    super.fromBytes(payload);
    
    SshKeyWriter wrt = new SshKeyWriter(this.getPayload());
    this.value = wrt.readInt();
  }
  
}
