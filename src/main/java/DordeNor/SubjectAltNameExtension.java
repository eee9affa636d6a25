package DordeNor;

class SubjectAltNameExtension extends Asn1Primitive {
   String name = "";
   int nameType = 0;

   public SubjectAltNameExtension() {
      this.tag = 160;
   }

   @Override
   public void encode(Asn1Output output) throws ApplicationException {
      Asn1Output content = new Asn1Output();
      content.writeTag(this.tag);
      this.nameType = this.tag & 15;
      switch(this.tag & 15) {
      case 1:
      case 2:
      case 6:
         content.writeBytes(Asn1Strings.stringToBytes(this.name));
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
         content.writeBytes(address);
         break;
      default:
         throw new ApplicationException("SubjectAltName:" + this.tag + " not supported.");
      }

      output.writeRaw(content.toByteArray());
   }

   @Override
   public int decode(byte[] data, int position) {
      if (position >= data.length) {
         return position;
      } else {
         int start = position;
         Asn1Primitive inner = null;
         this.nameType = this.readTag(data, position) & 15;
         switch(this.nameType) {
         case 0:
            inner = new Asn1OtherName();
            break;
         case 1:
         case 2:
         case 6:
            inner = new Asn1IA5String();
            break;
         case 7:
            inner = new Asn1OctetString();
            break;
         default:
            return start;
         }

         this.tag = 128 | this.nameType;
         inner.setTag(this.readTag(data, position));
         position = inner.decode(data, position);
         if (!inner.decoded) {
            return start;
         } else {
            // other name with the user principal name OID: zero-terminated string value
            if (this.nameType == 0 && ((Asn1OtherName)inner).typeId.id.equals("1.3.6.1.4.1.311.20.2.3")) {
               byte[] bytes = ((Asn1OtherName)inner).value.inner.content;
               int end = 0;

               while(end < bytes.length && bytes[end] != 0) {
                  ++end;
               }

               this.name = Asn1Strings.decodeBytes(bytes, 0, end);
            } else if (this.nameType == 7) {
               if (inner.content.length != 4) {
                  throw new ApplicationException(446, "Error decoding.");
               }

               this.name = (inner.content[0] & 255) + "." + (inner.content[1] & 255) + "." + (inner.content[2] & 255) + "." + (inner.content[3] & 255);
            } else {
               this.name = Asn1Strings.bytesToString(inner.content);
            }

            this.offset = inner.offset;
            this.length = inner.length;
            return this.finishDecode(data, position);
         }
      }
   }
}
