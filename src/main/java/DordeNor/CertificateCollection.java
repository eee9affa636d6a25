/*
 * Exposes a caller-supplied certificate array as a read-only indexed list, checking each index
 * against the array length.
 */
package DordeNor;

/**
 * A read-only list of certificate entries.
 */
class CertificateCollection extends ReadOnlyList {
  private Certificate2[] items;

  public CertificateCollection(Certificate2[] items) {
    this.items = items;
  }

  public int size() {
    return this.items.length;
  }

  public Certificate2 getItem(int index) throws IndexException {
    // Any index below 0, or at or past size(), raises IndexException code 3. For example, with 2
    // items index 2 fails.
    if (index > -1 && index < this.size()) {
      return this.items[index];
    }
    throw new IndexException(3,
        Messages.format("The index '{0}' is out of range.", index));
  }
}
