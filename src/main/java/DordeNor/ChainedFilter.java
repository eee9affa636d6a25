/*
 * Encodes and decodes a DER SEQUENCE (tag 0x30) of seven children in fixed order. The children are
 * an integer, an issuer-and-serial element, an algorithm node, an optional [0] attribute set, a
 * second algorithm node, a byte field and an optional [1] attribute set. Decoding reads them back
 * in the same order and decides whether each optional set is present by peeking the next tag.
 */
package DordeNor;

class ChainedFilter extends AsnElement {
    Asn1Integer tableBase = new Asn1Integer();
    IssuerAndSerialNumber element = new IssuerAndSerialNumber();
    AuxiliaryNode firstNode = new AuxiliaryNode();
    CmsAttributeSet taggedZero = new CmsAttributeSet();
    AlgorithmIdentifier secondNode = new AuxiliaryNode();
    BytesPacket asn1Field = new BytesPacket();
    CmsAttributeSet taggedOne = new CmsAttributeSet();

    /**
     * Set once the presence of the optional set has been decided, so later decodeContents calls on
     * the same object do not repeat the check.
     */
    private boolean taggedZeroChecked = false;
    private boolean taggedOneChecked = false;

    public ChainedFilter() {
        super();
        tag = 0x30;
        // Both optional sets start absent and carry context tags 0xA0 and 0xA1, so encode skips
        // them unless decoding or a caller marks them present.
        taggedZero.setPresent(false);
        taggedOne.setPresent(false);
        taggedZero.tag = 0xA0;
        taggedOne.tag = 0xA1;
    }

    @Override
    public void encode(DerReader output) throws ApplicationException {
        // Children go into a separate buffer first, so the finished content can be wrapped under
        // this element's tag before it reaches output.
        DerReader content = new DerReader();
        this.tableBase.encode(content);
        this.element.encode(content);
        this.firstNode.encode(content);

        if (taggedZero.isPresent()) {
            taggedZero.setTag(0xA0);
            taggedZero.encode(content);
        }

        secondNode.encode(content);
        asn1Field.encode(content);

        if (taggedOne.isPresent()) {
            taggedOne.setTag(0xA1);
            taggedOne.encode(content);
        }

        content.wrap(tag);
        output.write(content.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] data, int offset) {
        int position = offset;
        // Each mandatory child that is not fully decoded ends decoding early and returns the
        // position reached so far.
        position = this.tableBase.decode(data, position);
        if (!this.tableBase.decoded)
            return position;

        position = this.element.decode(data, position);
        if (!this.element.decoded)
            return position;

        position = this.firstNode.decode(data, position);
        if (!this.firstNode.decoded)
            return position;

        // the optional [0] element is detected from the next tag
        if (!this.taggedZeroChecked) {
            // With no byte left to peek, detection is deferred instead of being recorded as
            // absent.
            if (position >= data.length)
                return position;
            this.checkTaggedZero(data, position);
        }

        if (taggedZero.isPresent())
            position = taggedZero.decode(data, position);

        position = secondNode.decode(data, position);
        if (!secondNode.decoded)
            return position;

        position = asn1Field.decode(data, position);
        if (!asn1Field.decoded)
            return position;

        // the optional [1] element is detected from the next tag
        if (position < data.length) {
            // Reached only with bytes left; otherwise the [1] presence flag keeps its current
            // value.
            if (!this.taggedOneChecked)
                this.checkTaggedOne(data, position);

            if (taggedOne.isPresent())
                position = taggedOne.decode(data, position);
        }

        position = this.finishDecode(data, position);
        return position;
    }

    protected void checkTaggedZero(byte[] data, int offset) {
        if (this.peekTag(data, offset) == 0xA0)
            taggedZero.setPresent(true);
        else
            taggedZero.setPresent(false);

        this.taggedZeroChecked = true;
    }

    protected void checkTaggedOne(byte[] data, int offset) {
        // Presence here only needs both 0xA0 bits set: a peeked 0xA1 gives 0xA1 & 0xA0 = 0xA0, so
        // the set counts as present.
        int maskedTag = (this.peekTag(data, offset) & 0xA0);
        if (maskedTag == 0xA0)
            taggedOne.setPresent(true);
        else
            taggedOne.setPresent(false);

        this.taggedOneChecked = true;
    }
}
