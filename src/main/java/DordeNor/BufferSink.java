/*
 * Discards written bytes; starts in state 2, any write sets state 0.
 */
package DordeNor;

class BufferSink extends DataSink {
   public BufferSink() {
      this.setState(2);
   }

   @Override
   public void write(byte[] buffer, int offset, int length) {
      this.setState(0);
   }
}
