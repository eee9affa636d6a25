/*
 * Serves the bytes from offset up to offset plus length of a random-access source as an
 * InputStream. It keeps its own read position and seeks the reader to it before every read, so the
 * reader's own position is never relied on.
 */
package DordeNor;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/*
 * Reads a fixed byte range of a random-access source as a stream.
 */
class RangeInputStream extends InputStream {

   RandomAccessReader reader;
   long position;
   long end;

   public RangeInputStream(RandomAccessReader reader, long offset, long length) {

      this.reader = reader;

      this.position = offset;
      // end is exclusive: offset 10 and length 5 give end 15, so bytes 10 to 14 are read.
      this.end      = this.position + length;
   }

   public RangeInputStream(RandomAccessFile file, long offset, long length) {

      this.reader = new RandomAccessReader(file);

      this.position = offset;
      this.end      = this.position + length;
   }

   @Override
   public int available() {
      return (int)(this.end - this.position);
   }

   @Override
   public int read() throws IOException {

      if (this.position == this.end) {
         return -1;
      }

      this.reader.seek(this.position++);

      return (int)this.reader.readByte() & 0xFF;
   }

   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {

      // A request longer than what is left is cut down; when nothing is left, -1 marks the end of
      // the range.
      if (length > this.end - this.position) {
         length = (int)(this.end - this.position);

         if (length == 0) {
            return -1;
         }
      }

      this.reader.seek(this.position);
      length = this.reader.read(buffer, offset, length);

      // position only moves on a positive count, so a zero or negative result from the reader
      // leaves it unchanged.
      if (length > 0) {
         this.position += length;
      }

      return length;
   }

   @Override
   public long skip(long length) {

      if (length < 0) {
         return 0;
      }

      if (length > this.end - this.position) {
         length = this.end - this.position;
      }

      this.position += length;

      return length;
   }
}
