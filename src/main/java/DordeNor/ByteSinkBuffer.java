/*
 * Sets remaining to 2, then to 0 on any data, which it discards.
 */
package DordeNor;

class ByteSinkBuffer extends ChunkedBufferFilter {
   public ByteSinkBuffer() {
      this.setRemaining(2);
   }

   @Override
   public void onData(byte[] data, int offset, int length) {
      this.setRemaining(0);
   }
}
