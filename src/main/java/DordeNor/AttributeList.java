package DordeNor;

import java.util.Vector;

/**
 * AttributeList
 */
class AttributeList extends BaseTreeNode implements Cloneable {

  /** Header packet. */
  private PacketBase header = new PacketBase();

  /** The data body of the packet. */
  private Vector entries = new Vector();

  /**
   * Creates a new packet list object. */
  public AttributeList() {
    // The header is reset so a new list starts from a defined header state.
    header.reset();
  }

  /**
   * Copy packet content fields.
   *
   * @param src The other packet.
   */
  void copyHeader(PacketBase src) {
    header.setContent(src.getType(), src.getData());
  }

  /**
   * Return the header packet.
   */
  public PacketBase getHeader() {
    return header;
  }

  /**
   * Add a packet entry to the list.
   */
  public void addEntry(PacketBase packet) {
    entries.add(packet);
  }
  
  /**
   * Copy packet entries to the given vector.
   * @param v
   */
  public void copyEntriesTo(Vector v) {
    // This adds the same packet objects, not copies, so changes made through v show up in this
    // list.
    for (int i = 0; i < entries.size(); i++) {
      v.add((PacketBase)entries.get(i));
    }
  }

  /**
   * Create a duplicate copy of this node. 
   * @return a copy of this tree node
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Builds a new list instead of calling super.clone. Each entry is rebuilt through setContent,
    // so the copy holds its own PacketBase objects.
    AttributeList newNode = new AttributeList();
    newNode.copyHeader(this.header);
    for (int i = 0; i < this.entries.size(); i++) {
      PacketBase newPacket = new PacketBase();
      PacketBase old = (PacketBase)entries.get(i);
      newPacket.setContent(old.getType(), old.getData());
      newNode.entries.add(newPacket);
    }
    return newNode;
  }
  
}
