/*
 * Wraps a growable byte buffer with editing calls that each return 0. Content can be read back as
 * raw bytes, as text through CodecUtil, or after being Base64-encoded in place. appendBytes,
 * appendBytesPrefix and appendChar add to the content. appendString, appendRange and appendInt
 * replace the whole content instead, so callers read the result with getBytes or getString
 * afterwards.
 */
package DordeNor;

import java.util.Base64;

public class ByteBuilder2 {
   private ByteBuilder buffer = new ByteBuilder();

   public int appendBytes(byte[] bytes) {
      if (bytes != null) {
         this.buffer.append(bytes);
      }

      return 0;
   }

   public int appendBytesPrefix(byte[] bytes, int length) {
      if (length > 0) {
         this.buffer.append(bytes, 0, length);
      }

      return 0;
   }

   public int appendString(String text) {
      if (text == null) {
         text = "";
      }

      // Replaces the content with the text's bytes rather than adding them; a null text is treated
      // as empty and leaves the buffer empty.
      this.buffer.setContent(CodecUtil.getBytes(text));
      return 0;
   }

   public int setBytes(byte[] bytes) {
      if (bytes == null) {
         return this.reset();
      } else {
         this.buffer.setContent(bytes);
         return 0;
      }
   }

   public int setBytesPrefix(byte[] bytes, int length) {
      if (bytes == null) {
         return this.reset();
      } else {
         // A negative length leaves the content unchanged; otherwise the first length bytes are
         // copied into a new array that becomes the content.
         if (length >= 0) {
            this.buffer.setContent(CodecUtil.copyRange(bytes, 0, length));
         }

         return 0;
      }
   }

   public int appendChar(char value) {
      // The cast keeps only the low 8 bits, so 'A' is stored as 65 but a char above 255 loses its
      // high byte.
      this.buffer.appendByte((byte)value);
      return 0;
   }

   public int appendRange(int start, int end) {
      // Keeps only the slice from start to end; setLength calls this with start 0 to cut the
      // buffer down.
      this.buffer.setContent(this.buffer.slice(start, end));
      return 0;
   }

   public int appendInt(int start) {
      // Drops everything before start and keeps the tail up to the current length.
      this.buffer.setContent(this.buffer.slice(start, this.buffer.length()));
      return 0;
   }

   @Override
   public boolean equals(Object other) {
      // A String is compared through the decoded text, so a buffer holding the bytes of "ab"
      // equals "ab"; any other object falls back to the inherited identity check.
      return other instanceof String ? this.equalsString((String)other) : super.equals(other);
   }

   public boolean equalsString(String text) {
      if (text == null) {
         text = "";
      }

      return this.getString().equals(text);
   }

   public String getString() {
      return CodecUtil.toText(this.buffer.toByteArray());
   }

   public byte[] getBytes() {
      return this.buffer.toByteArray();
   }

   public int reset() {
      this.buffer.clear();
      return 0;
   }

   public int length() {
      return this.buffer.length();
   }

   public byte[] getByteAt(int index) {
      // Returns the whole tail from index, not a single byte; an index outside 0 to length-1 gives
      // null.
      return index >= 0 && index < this.length() ? this.buffer.slice(index, this.buffer.length()) : null;
   }

   public int setLength(int length) {
      // Example: setLength(5) on 3 bytes appends two spaces, and on 7 bytes keeps the first five.
      if (this.buffer.length() == length) {
         return 0;
      } else if (this.buffer.length() > length) {
         return this.appendRange(0, length);
      } else {
         for(int i = this.buffer.length(); i < length; ++i) {
            this.appendChar(' ');
         }

         return 0;
      }
   }

   public int truncateTo(int start) {
      int position = start;
      // start is clamped to the length, so a start past the end empties the buffer instead of
      // failing.
      if (start > this.buffer.length()) {
         position = this.buffer.length();
      }

      this.buffer.setContent(this.buffer.slice(position, this.buffer.length()));
      return 0;
   }

   public int encodeBase64() throws CodedException {
      // The encoded bytes replace the raw content, so getString then returns the Base64 text.
      this.buffer.setContent(Base64.getEncoder().encode(this.buffer.toByteArray()));
      return 0;
   }
}
