package DordeNor;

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
         this.buffer.appendPart(bytes, 0, length);
      }

      return 0;
   }

   public int appendString(String text) {
      if (text == null) {
         text = "";
      }

      this.buffer.setContent(ByteCodec.toBytes(text));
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
         if (length >= 0) {
            this.buffer.setContentPart(bytes, length);
         }

         return 0;
      }
   }

   public int appendChar(char value) {
      this.buffer.appendByte((byte)value);
      return 0;
   }

   public int appendRange(int start, int end) {
      this.buffer.setContent(this.buffer.slice(start, end));
      return 0;
   }

   public int appendInt(int start) {
      this.buffer.setContent(this.buffer.sliceFrom(start));
      return 0;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof String ? this.equalsString((String)other) : super.equals(other);
   }

   public boolean equalsString(String text) {
      if (text == null) {
         text = "";
      }

      return this.getString().equals(text);
   }

   public String getString() {
      return ByteCodec.toText(this.buffer.toByteArray());
   }

   public byte[] getBytes() {
      return this.buffer.toByteArray();
   }

   public int reset() {
      this.buffer.clear();
      return 0;
   }

   public int length() {
      return this.buffer.size();
   }

   public byte[] getByteAt(int index) {
      return index >= 0 && index < this.length() ? this.buffer.sliceFrom(index) : null;
   }

   public int setLength(int length) {
      if (this.buffer.size() == length) {
         return 0;
      } else if (this.buffer.size() > length) {
         return this.appendRange(0, length);
      } else {
         for(int i = this.buffer.size(); i < length; ++i) {
            this.appendChar(' ');
         }

         return 0;
      }
   }

   public int truncateTo(int start) {
      int position = start;
      if (start > this.buffer.size()) {
         position = this.buffer.size();
      }

      this.buffer.setContent(this.buffer.sliceFrom(position));
      return 0;
   }

   public int encodeBase64() throws CodedException {
      this.buffer.setContent(ByteCodec.encode(this.buffer.toByteArray()));
      return 0;
   }
}
