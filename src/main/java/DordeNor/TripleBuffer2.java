/*
 * Groups three DataBuffer instances as primary, secondary and tertiary.
 */
package DordeNor;

class TripleBuffer2 {
  public DataBuffer primary = new DataBuffer();
  public DataBuffer secondary = new DataBuffer();
  public DataBuffer tertiary = new DataBuffer();
}
