/*
 * DER codec for a sequence of version, digest algorithm list, encapsulated body, optional tagged
 * certificates and CRLs, and a trailer. Encoding writes each present field into a scratch buffer,
 * wraps it under the outer tag and copies the bytes to the target. Decoding goes field by field
 * and stops at the first one not flagged as decoded. It decides once whether each optional field
 * is present by peeking at the next tag; the decoded flags keep that choice from being remade on a
 * later decodeContents call.
 */
package DordeNor;

class RecordCodec extends AsnElement {
    Asn1Integer version;
    DigestAlgorithmList digestAlgorithms;
    RecordBody encapsulatedContent;
    CertificateCollection2 certificates;
    TaggedElement crls;
    RecordTrailer signerInfos;
    private boolean certificatesDecoded;
    private boolean crlsDecoded;

    /**
     * Outer tag 48 is the DER SEQUENCE tag, and 160 is context-specific constructed [0]. The CRL
     * field starts absent, so encode omits it unless it is later marked present.
     */
    public RecordCodec() {
        this.version = new Asn1Integer();
        this.digestAlgorithms = new DigestAlgorithmList();
        this.encapsulatedContent = new RecordBody();
        this.certificates = new CertificateCollection2();
        this.crls = new TaggedElement();
        this.signerInfos = new RecordTrailer();
        this.certificatesDecoded = false;
        this.crlsDecoded = false;
        this.tag = 48;
        this.certificates.tag = 160;
        this.crls.setPresent(false);
    }

    /**
     * Same defaults, but the encapsulated body is replaced by one built with the given options,
     * discarding the RecordBody created a few lines earlier.
     */
    public RecordCodec(final EncodingOptions settings) {
        this.version = new Asn1Integer();
        this.digestAlgorithms = new DigestAlgorithmList();
        this.encapsulatedContent = new RecordBody();
        this.certificates = new CertificateCollection2();
        this.crls = new TaggedElement();
        this.signerInfos = new RecordTrailer();
        this.certificatesDecoded = false;
        this.crlsDecoded = false;
        this.encapsulatedContent = new RecordBody(settings);
        this.tag = 48;
        this.certificates.tag = 160;
        this.crls.setPresent(false);
    }

    @Override
    public void encode(final DerReader pdu) throws CertStoreException {
        final DerReader tempBuffer = new DerReader();
        // Overwrites any decoded version, so every encoding carries 1.
        this.version.number = 1;
        this.version.encode(tempBuffer);
        this.digestAlgorithms.encode(tempBuffer);
        this.encapsulatedContent.encode(tempBuffer);

        if (this.certificates.isPresent()) {
            // Tags are set again on each encode so these fields always come out as [0] and [1].
            this.certificates.setTag(160);
            this.certificates.encode(tempBuffer);
        }

        if (this.crls.isPresent()) {
            this.crls.setTag(161);
            this.crls.encode(tempBuffer);
        }

        this.signerInfos.encode(tempBuffer);
        // Content is gathered first so its full length is known when wrap adds the outer tag.
        tempBuffer.wrap(this.tag);
        pdu.write(tempBuffer.toByteArray());
    }

    /**
     * Returns the offset after the last field consumed, with each decode starting where the
     * previous one ended. Example: if the buffer ends right after the encapsulated body, the
     * length check returns early, certificates stay undecided and signerInfos is never read.
     */
    protected int decodeContents(final byte[] pdu, int offset) {
        offset = this.version.decode(pdu, offset);

        if (this.version.decoded) {
            offset = this.digestAlgorithms.decode(pdu, offset);

            if (this.digestAlgorithms.decoded) {
                offset = this.encapsulatedContent.decode(pdu, offset);

                if (this.encapsulatedContent.decoded) {
                    if (!this.certificatesDecoded) {
                        // Peeking at an exhausted buffer would read past the array, so the method
                        // returns before the optional field is examined and its flag stays false.
                        if (offset >= pdu.length) {
                            return offset;
                        }

                        this.readCertificates(pdu, offset);
                    }

                    if (this.certificates.isPresent()) {
                        offset = this.certificates.decode(pdu, offset);
                    }

                    if (!this.crlsDecoded) {
                        if (offset >= pdu.length) {
                            return offset;
                        }

                        this.readCrls(pdu, offset);
                    }

                    if (this.crls.isPresent()) {
                        offset = this.crls.decode(pdu, offset);
                    }

                    // Decoded whether or not the optional fields were present, starting at
                    // whatever offset they left.
                    offset = this.signerInfos.decode(pdu, offset);

                    if (this.signerInfos.decoded) {
                        offset = this.finishDecode(pdu, offset);
                    }
                }
            }
        }

        return offset;
    }

    /**
     * Only inspects the tag; the offset is not advanced, and the actual decode follows in
     * decodeContents.
     */
    private void readCertificates(final byte[] pdu, final int offset) {
        if (this.peekTag(pdu, offset) == 160) {
            this.certificates.setPresent(true);
        } else {
            this.certificates.setPresent(false);
        }

        this.certificatesDecoded = true;
    }

    private void readCrls(final byte[] pdu, final int offset) {
        if (this.peekTag(pdu, offset) == 161) {
            this.crls.setPresent(true);
        } else {
            this.crls.setPresent(false);
        }

        this.crlsDecoded = true;
    }
}
