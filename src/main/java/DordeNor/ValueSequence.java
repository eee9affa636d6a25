/*
 * A DER sequence of a version integer, an algorithm byte segment, a name element and an attribute
 * set, encoded and decoded in that fixed order. The attribute set is retagged 0xa0, so it is
 * written under that tag instead of its default 0x31. Decoding stops at the first field that
 * fails, and finishDecode runs only after all four decode.
 */
package DordeNor;

class ValueSequence extends AsnElement {

    Asn1Integer versionField = new Asn1Integer();
    ByteSegment algorithmField = new ByteSegment();
    PublicKeyInfoElement nameField = new PublicKeyInfoElement();
    AttributeSet attributesField = new AttributeSet();

    public ValueSequence() {
       super();

        tag = 0x30;
        // AttributeSet.encode wraps its contents with this tag, so the change applies to the
        // attributes' encoded form.
        attributesField.tag = 0xa0;
    }

    @Override
    public void encode(DerReader w) throws CertStoreException {
        // First, we write everything to a memory location; then we write the
        // total length.
        DerReader temp = new DerReader();

        // The order here must match the order decodeContents reads.
        versionField.encode(temp);
        algorithmField.encode(temp);
        nameField.encode(temp);
        attributesField.encode(temp);

        temp.wrap(tag);

        w.write(temp.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] buf, int startIndex) {
        int pos = startIndex;

        // Try VersionElement.
        pos = versionField.decode(buf, pos);
        if (!versionField.decoded) {
            return pos;
        }

        // Try algorithmField.
        pos = this.algorithmField.decode(buf, pos);
        if( !algorithmField.decoded) {
          return pos;
        }

        // Try nameField.
        pos = nameField.decode(buf, pos);
        if( !nameField.decoded) {
          return pos;
        }

        // Try Attribute Set.
        pos = attributesField.decode(buf, pos);
        if( !attributesField.decoded ) {
          return pos;
        }

        return finishDecode(buf, pos);
    }
}
