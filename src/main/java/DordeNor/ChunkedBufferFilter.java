/*
 * Buffers incoming byte blocks and hands a pending chunk of `remaining` bytes to `onData` once
 * enough data has arrived. `onData` is empty here, so a subclass supplies the handling. Callers
 * set the chunk size with `setRemaining` and feed data through `consume`.
 */
package DordeNor;

class ChunkedBufferFilter
{
   private ByteBuilder3 buffer;

   private int remaining;

   private int consumed;

   public ChunkedBufferFilter()
   {
      this.buffer = new ByteBuilder3();
      this.reset();
   }

   public boolean isDone()
   {
      return this.remaining == 0;
   }

   public void reset()
   {
      this.buffer.clear();
      this.remaining = 0;
      this.consumed = 0;
   }

   public void setRemaining(int value)
   {
      this.remaining = value;
   }

   public int consume(byte[] bytes, int offset, int length)
   {
      int pos = offset;

      this.buffer.append(bytes, offset, offset + length);

      while (this.remaining > 0 && length > 0)
      {
         int n = this.buffer.length() - this.consumed;

         // not enough buffered data for the pending chunk yet
         if (this.remaining > n)
         {
            pos += length;
            length = 0;
            break;
         }

         // Counts how many bytes from this call complete the chunk. For example, with an empty
         // buffer, remaining 5 and 8 new bytes, p = 5 + 0 + 8 - 8 = 5, so five bytes are reported
         // as consumed and three are left for this pass.
         int p = this.remaining + this.consumed + length - this.buffer.length();

         pos += p;
         length -= p;

         int chunkCount = this.remaining;

         this.onData(this.buffer.getBuffer(), this.consumed, chunkCount);

         this.consumed += chunkCount;
      }

      return pos - offset;
   }

   public void onData(byte[] bytes, int offset, int length)
   {
   }
}
