package DordeNor;

class ChainedFilter extends Asn1Primitive {
    TableBase tableBase = new TableBase();
    Asn1Element element = new Asn1Element();
    AuxiliaryNode firstNode = new AuxiliaryNode();
    ExplicitTag0Element taggedZero = new ExplicitTag0Element();
    AuxiliaryNodeBase secondNode = new AuxiliaryNode();
    Asn1Field asn1Field = new Asn1Field();
    ExplicitTag1Element taggedOne = new ExplicitTag1Element();

    private boolean taggedZeroChecked = false;
    private boolean taggedOneChecked = false;

    public ChainedFilter() {
        super();
        tag = 0x30;
        taggedZero.setPresent(false);
        taggedOne.setPresent(false);
        taggedZero.tag = 0xA0;
        taggedOne.tag = 0xA1;
    }

    @Override
    public void encode(Asn1Output output) throws ApplicationException {
        Asn1Output content = new Asn1Output();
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

        content.writeTag(tag);
        output.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
        int position = offset;
        position = this.tableBase.decode(data, position);
        if (!this.tableBase.valid)
            return position;

        position = this.element.decode(data, position);
        if (!this.element.valid)
            return position;

        position = this.firstNode.decode(data, position);
        if (!this.firstNode.valid)
            return position;

        // the optional [0] element is detected from the next tag
        if (!this.taggedZeroChecked) {
            if (position >= data.length)
                return position;
            this.checkTaggedZero(data, position);
        }

        if (taggedZero.isPresent())
            position = taggedZero.decode(data, position);

        position = secondNode.decode(data, position);
        if (!secondNode.valid)
            return position;

        position = asn1Field.decode(data, position);
        if (!asn1Field.valid)
            return position;

        // the optional [1] element is detected from the next tag
        if (position < data.length) {
            if (!this.taggedOneChecked)
                this.checkTaggedOne(data, position);

            if (taggedOne.isPresent())
                position = taggedOne.decode(data, position);
        }

        position = this.finishDecode(data, position);
        return position;
    }

    protected void checkTaggedZero(byte[] data, int offset) {
        if (this.readTag(data, offset) == 0xA0)
            taggedZero.setPresent(true);
        else
            taggedZero.setPresent(false);

        this.taggedZeroChecked = true;
    }

    protected void checkTaggedOne(byte[] data, int offset) {
        int maskedTag = (this.readTag(data, offset) & 0xA0);
        if (maskedTag == 0xA0)
            taggedOne.setPresent(true);
        else
            taggedOne.setPresent(false);

        this.taggedOneChecked = true;
    }
}
