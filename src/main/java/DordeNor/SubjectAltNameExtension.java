/*
 * Encodes and decodes one subject-alternative-name entry, where the low four bits of the tag
 * select the name form and name holds its text. encode turns name into content bytes, wraps them
 * in the tag and appends them to the output. decode picks an inner element from the peeked tag,
 * lets it parse, and converts its value back into text.
 */
package DordeNor;

class SubjectAltNameExtension extends AsnElement {
   String name = "";
   int nameType = 0;

   public SubjectAltNameExtension() {
      this.tag = 160;
   }

   @Override
   public void encode(DerReader output) throws ApplicationException {
      DerReader content = new DerReader();
      // nameType is derived from the tag so that it matches what is encoded; forms 1, 2 and 6
      // write the string bytes unchanged.
      this.nameType = this.tag & 15;
      switch(this.tag & 15) {
      case 1:
      case 2:
      case 6:
         content.write(Asn1Strings.stringToBytes(this.name));
         break;
      case 7:
         String[] parts = Asn1Strings.split(this.name, ".");
         if (parts.length != 4) {
            throw new ApplicationException(this.name + " not supported");
         }

         byte[] address = new byte[4];
         address[0] = (byte)(Integer.parseInt(parts[0]) & 255);
         address[1] = (byte)(Integer.parseInt(parts[1]) & 255);
         address[2] = (byte)(Integer.parseInt(parts[2]) & 255);
         address[3] = (byte)(Integer.parseInt(parts[3]) & 255);
         content.write(address);
         break;
      default:
         throw new ApplicationException("SubjectAltName:" + this.tag + " not supported.");
      }

      content.wrap(this.tag);
      output.write(content.toByteArray());
   }

   @Override
   public int decode(byte[] data, int position) {
      if (position >= data.length) {
         return position;
      } else {
         int start = position;
         AsnElement inner = null;
         // Unsupported forms return the start position, so the caller sees no progress.
         this.nameType = this.peekTag(data, position) & 15;
         switch(this.nameType) {
         case 0:
            inner = new Asn1OtherName();
            break;
         case 1:
         case 2:
         case 6:
            inner = new ShortTagEncoder();
            break;
         case 7:
            inner = new BytesPacket();
            break;
         default:
            return start;
         }

         this.tag = 128 | this.nameType;
         inner.setTag(this.peekTag(data, position));
         position = inner.decode(data, position);
         // A failed inner decode also returns the start position.
         if (!inner.decoded) {
            return start;
         } else {
            // other name with the user principal name OID: zero-terminated string value
            if (this.nameType == 0 && ((Asn1OtherName)inner).typeId.oid.equals("1.3.6.1.4.1.311.20.2.3")) {
               byte[] bytes = ((Asn1OtherName)inner).value.content.value;
               int end = 0;

               // Stops at the first zero byte, or at the end if there is none.
               while(end < bytes.length && bytes[end] != 0) {
                  ++end;
               }

               this.name = Asn1Strings.decodeBytes(bytes, 0, end);
            } else if (this.nameType == 7) {
               // Form 7 content must be exactly four bytes, which are printed as dotted decimal.
               if (inner.value.length != 4) {
                  throw new ApplicationException(446, "Error decoding.");
               }

               this.name = (inner.value[0] & 255) + "." + (inner.value[1] & 255) + "." + (inner.value[2] & 255) + "." + (inner.value[3] & 255);
            } else {
               this.name = Asn1Strings.bytesToString(inner.value);
            }

            // The lengths are taken from the inner element before finishDecode completes at the
            // position that element reached.
            this.contentEnd = inner.contentEnd;
            this.contentLength = inner.contentLength;
            return this.finishDecode(data, position);
         }
      }
   }
}
