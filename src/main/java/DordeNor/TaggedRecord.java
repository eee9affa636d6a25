/*
 * A DER sequence made of an optional explicit [0] field, six required fields in fixed order, and
 * optional context tags 0xa1, 0xa2 and 0xa3. encode writes the fields into a buffer and wraps them
 * with the outer tag. decodeContents reads the fields in the same order and stops early on the
 * first required field that fails. The three optional tags are detected by peeking at the next tag
 * byte, and one-time flags record each check.
 */
package DordeNor;

class TaggedRecord extends AsnElement {

    /**
     * Explicit wrapper whose content the constructor sets to a fresh Asn1Integer.
     */
    ExplicitTag tag160Field = new ExplicitTag(160);
    Asn1Integer versionField = new Asn1Integer();
    AlgorithmIdentifier encodedField = new AlgorithmIdentifier();
    ByteSegment sequenceField = new ByteSegment();
    ValidityElement setField = new ValidityElement();
    ByteSegment extraField = new ByteSegment();
    PublicKeyInfoElement nameField = new PublicKeyInfoElement();
    AsnElement tag161Field = new AsnElement();
    AsnElement tag162Field = new AsnElement();
    AsnElement tag163Field = new AsnElement();

    /**
     * Once a flag is set, the peek for that tag is skipped on later decodes of the same object,
     * which reuse the earlier presence result.
     */
    private boolean tag161Read = false;
    private boolean tag162Read = false;
    private boolean tag163Read = false;

    public TaggedRecord() {
        super();

        tag = 0x30;

        tag161Field.setTag(0xa1);
        tag162Field.setTag(0xa2);
        tag163Field.setTag(0xa3);

        // The optional tags start absent; only decoding or the caller marks them present.
        tag161Field.setPresent(false);
        tag162Field.setPresent(false);
        tag163Field.setPresent(false);
        
        Asn1Integer el = new Asn1Integer();
        tag160Field.content = el;
    }

    @Override
    public void encode(DerReader w) throws CertStoreException {
        // First, we write everything to a memory location; then we write the total length.
        DerReader temp = new DerReader();

        // The [0] wrapper is written only when marked present. The six required fields follow
        // without any check.
        if (tag160Field.present) {
            tag160Field.encode(temp);
        }

        versionField.encode(temp);
        encodedField.encode(temp);
        sequenceField.encode(temp);
        setField.encode(temp);
        extraField.encode(temp);
        nameField.encode(temp);

        if (tag161Field.isPresent()) {
            // The tag is reapplied before writing, so the field always goes out under 0xa1
            // whatever tag it carries at that point.
            tag161Field.setTag(0xa1);
            tag161Field.encode(temp);
        }

        if (tag162Field.isPresent()) {
            tag162Field.setTag(0xa2);
            tag162Field.encode(temp);
        }

        if (tag163Field.isPresent()) {
            tag163Field.setTag(0xa3);
            tag163Field.encode(temp);
        }

        temp.wrap(tag);

        w.write(temp.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] buf, int startIndex) {
        int pos = startIndex;

        // Empty remaining input returns startIndex unchanged, with nothing decoded.
        if (pos >= buf.length) {
            return pos;
        }

        if (peekTag(buf, pos) == 0xa0) {
            // Tag is present.
            pos = tag160Field.decode(buf, pos);
        }
        else {
            tag160Field.setPresent(false);
        }

        // Try VersionElement.
        pos = versionField.decode(buf, pos);
        // Each required field must decode. Otherwise the position where it stopped is returned and
        // finishDecode is not reached.
        if (!versionField.decoded) {
            return pos;
        }

        // Try encodedField.
        pos = encodedField.decode(buf, pos);
        if( !encodedField.decoded) {
          return pos;
        }

        // Try sequenceField.
        pos = this.sequenceField.decode(buf, pos);
        if( !sequenceField.decoded) {
          return pos;
        }

        // Try setField.
        pos = setField.decode(buf, pos);
        if( !setField.decoded) {
          return pos;
        }

        // Try extraField.
        pos = extraField.decode(buf, pos);
        if (!extraField.decoded) {
          return pos;
        }

        // Try SequenceElement.
        pos = this.nameField.decode(buf, pos);
        if( !nameField.decoded) {
          return pos;
        }

        // Try Tag 161.
        if (!tag161Read) {
            // If the input ends after the required fields, the method returns here and skips the
            // optional tags and finishDecode.
            if (pos >= buf.length) {
                return pos;
            }

            readTag161(buf, pos);
        }

        // Example: if the next byte is 0xa3, tag 161 and tag 162 stay absent, and tag 163 is then
        // found and decoded.
        if (tag161Field.isPresent()) {
          pos = tag161Field.decode(buf, pos);
        }

        // Try Tag 162.
        if (!tag162Read) {
            if (pos >= buf.length) {
                return pos;
            }

            readTag162(buf, pos);
        }

        if (tag162Field.isPresent()) {
          pos = tag162Field.decode(buf, pos);
        }

        // Try Tag 163.
        if (!tag163Read) {
            if (pos >= buf.length) {
                return pos;
            }

            readTag163(buf, pos);
        }

        if (tag163Field.isPresent()) {
          pos = tag163Field.decode(buf, pos);
        }

        // Reached only when every required field decoded and any present optional tags were read.
        return finishDecode(buf, pos);
    }

    /**
     * Marks the field present only when the peeked tag matches. Whether or not it matches, the
     * check is recorded as done.
     */
    private void readTag161(byte[] buf, int startIndex) {
        if (peekTag(buf, startIndex) == 0xa1) {
            // Tag is present.
            tag161Field.setPresent(true);
        }

        tag161Read = true;
    }

    private void readTag162(byte[] buf, int startIndex) {
        if (peekTag(buf, startIndex) == 0xa2) {
            // Tag is present.
            tag162Field.setPresent(true);
        }

        tag162Read = true;
    }

    private void readTag163(byte[] buf, int startIndex) {
        if (peekTag(buf, startIndex) == 0xa3) {
            // Tag is present.
            tag163Field.setPresent(true);
        }

        tag163Read = true;
    }

}
