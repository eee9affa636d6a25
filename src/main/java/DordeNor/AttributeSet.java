/*
 * Encodes a list of ASN elements as one DER set, using tag 0x31 unless a caller changes `tag`
 * first. Decoding is left to the base collection, and newElement gives it plain AsnElement
 * instances to fill.
 */
package DordeNor;

class AttributeSet extends AsnCollection {

    public AttributeSet() {
        super();

        tag = 0x31;
    }

    @Override
    public void encode(DerReader w) throws CertStoreException {
        // First, we write everything to a memory location; then we write the total length.
        DerReader temp = new DerReader();

        for (int i = 0; i < elements.size(); i++) {
            // Every element must be an AsnElement, otherwise error 222 is thrown. Content goes to
            // `temp` first, so a failure part-way writes nothing to `w`.
            if (!(elements.get(i) instanceof AsnElement)) {
                throw new CertStoreException(222, "Type validation error in SetOfAttributeValues.");
            }

            AsnElement value = (AsnElement)elements.get(i);
            value.encode(temp);
        }

        temp.wrap(tag);

        w.write(temp.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] buf, int startIndex) {
        return super.decodeContents(buf, startIndex);
    }

    @Override
    protected AsnElement newElement() {
        return new AsnElement();
    }

}
