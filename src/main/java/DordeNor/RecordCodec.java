package DordeNor;

class RecordCodec extends AsnElement {
    AsnInteger headerWriter;
    DigestAlgorithmList sheetWriter;
    RecordBody rowWriter;
    CertificateCollection2 type160Field;
    TaggedElement type161Field;
    RecordTrailer trailer;
    private boolean type160Decoded;
    private boolean type161Decoded;

    public RecordCodec() {
        this.headerWriter = new AsnInteger();
        this.sheetWriter = new DigestAlgorithmList();
        this.rowWriter = new RecordBody();
        this.type160Field = new CertificateCollection2();
        this.type161Field = new TaggedElement();
        this.trailer = new RecordTrailer();
        this.type160Decoded = false;
        this.type161Decoded = false;
        this.tag = 48;
        this.type160Field.tag = 160;
        this.type161Field.setPresent(false);
    }

    public RecordCodec(final EncodingOptions settings) {
        this.headerWriter = new AsnInteger();
        this.sheetWriter = new DigestAlgorithmList();
        this.rowWriter = new RecordBody();
        this.type160Field = new CertificateCollection2();
        this.type161Field = new TaggedElement();
        this.trailer = new RecordTrailer();
        this.type160Decoded = false;
        this.type161Decoded = false;
        this.rowWriter = new RecordBody(settings);
        this.tag = 48;
        this.type160Field.tag = 160;
        this.type161Field.setPresent(false);
    }

    @Override
    public void encode(final DerReader pdu) throws CertStoreException {
        final DerReader tempBuffer = new DerReader();
        this.headerWriter.value = 1;
        this.headerWriter.encode(tempBuffer);
        this.sheetWriter.encode(tempBuffer);
        this.rowWriter.encode(tempBuffer);

        if (this.type160Field.isPresent()) {
            this.type160Field.setTag(160);
            this.type160Field.encode(tempBuffer);
        }

        if (this.type161Field.isPresent()) {
            this.type161Field.setTag(161);
            this.type161Field.encode(tempBuffer);
        }

        this.trailer.encode(tempBuffer);
        tempBuffer.wrap(this.tag);
        pdu.append(tempBuffer.toByteArray());
    }

    protected int decodeContent(final byte[] pdu, int offset) {
        offset = this.headerWriter.decode(pdu, offset);

        if (this.headerWriter.complete) {
            offset = this.sheetWriter.decode(pdu, offset);

            if (this.sheetWriter.complete) {
                offset = this.rowWriter.decode(pdu, offset);

                if (this.rowWriter.complete) {
                    if (!this.type160Decoded) {
                        if (offset >= pdu.length) {
                            return offset;
                        }

                        this.readType160(pdu, offset);
                    }

                    if (this.type160Field.isPresent()) {
                        offset = this.type160Field.decode(pdu, offset);
                    }

                    if (!this.type161Decoded) {
                        if (offset >= pdu.length) {
                            return offset;
                        }

                        this.readType161(pdu, offset);
                    }

                    if (this.type161Field.isPresent()) {
                        offset = this.type161Field.decode(pdu, offset);
                    }

                    offset = this.trailer.decode(pdu, offset);

                    if (this.trailer.complete) {
                        offset = this.decodeEnd(pdu, offset);
                    }
                }
            }
        }

        return offset;
    }

    private void readType160(final byte[] pdu, final int offset) {
        if (this.peekTag(pdu, offset) == 160) {
            this.type160Field.setPresent(true);
        } else {
            this.type160Field.setPresent(false);
        }

        this.type160Decoded = true;
    }

    private void readType161(final byte[] pdu, final int offset) {
        if (this.peekTag(pdu, offset) == 161) {
            this.type161Field.setPresent(true);
        } else {
            this.type161Field.setPresent(false);
        }

        this.type161Decoded = true;
    }
}
