package DordeNor;

/**
 * A read-only list of certificate entries.
 */
class CertificateCollection extends ReadOnlyList {
  private CertEntryBase[] items;

  public CertificateCollection(CertEntryBase[] items) {
    this.items = items;
  }

  public int size() {
    return this.items.length;
  }

  public CertEntryBase getItem(int index) throws IndexException {
    if (index > -1 && index < this.size()) {
      return this.items[index];
    }
    throw new IndexException(3,
        Messages.format("The index '{0}' is out of range.", index));
  }
}
