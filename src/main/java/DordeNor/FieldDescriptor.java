/*
 * Describes one field by offset, length, flags, scale and name. All five are set together by
 * setValues and read back through getters.
 */
package DordeNor;

public class FieldDescriptor extends RecordBase {
  
  public static int instanceCount = 0;
    
  private int offset;
  private int length;
  private short flags;
  private short scale;
  private String name;
  
  /**
   * Always returns 0.
   */
  public int setValues(int offset, int length, short flags, short scale, String name) {
    this.offset = offset;
    this.length = length;
    this.flags = flags;
    this.scale = scale;
    this.name = name;
    
    return 0;
  }
  
  public int getOffset() {
    return offset;
  }
  
  public int getLength() {
    return length;
  }
  
  public short getFlags() {
    return flags;
  }
  
  public short getScale() {
    return scale;
  }
   
  public String getName() {
    return name;
  }
  
  /**
   * True when the bitwise AND of the two masks is positive. Flags 6 with flag 2 gives 2, so true;
   * with flag 9 it gives 0, so false.
   */
  public boolean hasFlag(short flag) {
    return (flags & flag) > 0;
  }
}
