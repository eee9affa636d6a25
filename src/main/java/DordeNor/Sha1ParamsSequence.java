/*
 * Holds a DER SEQUENCE (tag 48) of four optional, explicitly tagged fields: a hash algorithm [0],
 * MGF parameters [1], an integer lengthField [2] and an integer versionField [3]. decodeContents
 * reads whichever tags are present, in that order, and leaves defaults for the rest. encode writes
 * the fields back, leaving out algorithm entries set to the default 1.3.14.3.2.26 and always
 * writing both integers.
 */
package DordeNor;

class Sha1ParamsSequence extends AsnElement
{
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    RsaMgf1Params subjectInfo = new RsaMgf1Params();
    Asn1Integer lengthField = new Asn1Integer();
    Asn1Integer versionField = new Asn1Integer();

    public Sha1ParamsSequence()
    {
        // Defaults that absent fields decode to: algorithm 1.3.14.3.2.26 with no parameters,
        // length 20 and version 1.
        algorithm.id.oid = "1.3.14.3.2.26";
        algorithm.params.setPresent(false);
        lengthField.number = 20;
        versionField.number = 1;
        tag = 48;
    }

    /**
     * The parameters of a hash, the hash of MGF1 and a salt length (-1 for the length of the hash).
     */
    public Sha1ParamsSequence(String hashOid, String mgfHashOid, int saltLength)
    {
        this();
        algorithm.id.oid = hashOid;
        algorithm.params = new NullElement();
        subjectInfo.signatureParams.id.oid = mgfHashOid;
        subjectInfo.signatureParams.params = new NullElement();
        try
        {
            // A negative salt length means the hash's output size in bytes: a 256-bit hash gives
            // 32.
            lengthField.number = saltLength >= 0 ? saltLength : ByteUtil.forName(AlgorithmNames.hashNameOf(hashOid)).getBitLength() / 8;
        }
        catch (CryptoException ex)
        {
            // A failed lookup of hashOid surfaces as an unchecked CodedException.
            throw new CodedException(ex, 194, ex.getMessage());
        }
    }

    @Override
    protected int decodeContents(byte[] buf, int start)
    {
        int cursor = start;

        // Each field is looked for only after the previous one, so tags must arrive in ascending
        // order; a field out of order is not read and keeps its default.
        if (peekTag(buf, cursor) == 160)
        {
            AsnElement sequence = new AsnElement();
            sequence.setTag(160);
            cursor = sequence.decode(buf, cursor);
            // The wrapper's value holds the inner encoding, which the field decodes itself.
            algorithm.decode(sequence.value);
        }
        if (peekTag(buf, cursor) == 161)
        {
            AsnElement sequence = new AsnElement();
            sequence.setTag(161);
            cursor = sequence.decode(buf, cursor);
            subjectInfo.decode(sequence.value);
        }
        if (peekTag(buf, cursor) == 162)
        {
            AsnElement sequence = new AsnElement();
            sequence.setTag(162);
            cursor = sequence.decode(buf, cursor);
            lengthField.decode(sequence.value);
        }
        if (peekTag(buf, cursor) == 163)
        {
            AsnElement sequence = new AsnElement();
            sequence.setTag(163);
            cursor = sequence.decode(buf, cursor);
            versionField.decode(sequence.value);
        }
        decoded = true;
        return cursor;
    }

    @Override
    public void encode(DerReader reader) throws CertStoreException
    {
        DerReader childReader = new DerReader();

        // SHA-1 algorithms are the defaults and are left out of the encoding
        if ((algorithm != null) && !(algorithm.id.oid.equals("1.3.14.3.2.26")))
        {
            DerReader rdr = new DerReader();
            algorithm.encode(rdr);
            rdr.wrap(160);
            childReader.write(rdr.toByteArray());
        }
        if ((subjectInfo != null) && (subjectInfo.signatureParams != null) && !(subjectInfo.signatureParams.id.oid.equals("1.3.14.3.2.26")))
        {
            DerReader rdr = new DerReader();
            subjectInfo.encode(rdr);
            rdr.wrap(161);
            childReader.write(rdr.toByteArray());
        }
        // Length and version are written even when they hold their defaults.
        DerReader rdr = new DerReader();
        lengthField.encode(rdr);
        rdr.wrap(162);
        childReader.write(rdr.toByteArray());
        rdr = new DerReader();
        versionField.encode(rdr);
        rdr.wrap(163);
        childReader.write(rdr.toByteArray());
        // The children are wrapped in this element's own tag, which the constructors set to 48.
        childReader.wrap(tag);
        reader.write(childReader.toByteArray());
    }
}
