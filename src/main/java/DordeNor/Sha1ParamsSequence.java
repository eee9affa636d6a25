package DordeNor;

class Sha1ParamsSequence extends AsnElement
{
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    OptionalField subjectInfo = new OptionalField();
    IntegerField lengthField = new IntegerField();
    IntegerField versionField = new IntegerField();

    public Sha1ParamsSequence()
    {
        algorithm.algorithmOid.value = "1.3.14.3.2.26";
        algorithm.parameters.setPresent(false);
        lengthField.value = 20;
        versionField.value = 1;
        tag = 48;
    }

    @Override
    protected int parseContents(byte[] buf, int start)
    {
        int cursor = start;

        if (peekTag(buf, cursor) == 160)
        {
            AsnElement sequence = new AsnElement();
            sequence.setTag(160);
            cursor = sequence.parse(buf, cursor);
            algorithm.decode(sequence.content);
        }
        if (peekTag(buf, cursor) == 161)
        {
            AsnElement sequence = new AsnElement();
            sequence.setTag(161);
            cursor = sequence.parse(buf, cursor);
            subjectInfo.decode(sequence.content);
        }
        if (peekTag(buf, cursor) == 162)
        {
            AsnElement sequence = new AsnElement();
            sequence.setTag(162);
            cursor = sequence.parse(buf, cursor);
            lengthField.decode(sequence.content);
        }
        if (peekTag(buf, cursor) == 163)
        {
            AsnElement sequence = new AsnElement();
            sequence.setTag(163);
            cursor = sequence.parse(buf, cursor);
            versionField.decode(sequence.content);
        }
        parsed = true;
        return cursor;
    }

    @Override
    public void encode(DerReader reader) throws CertStoreException
    {
        DerReader childReader = new DerReader();

        // SHA-1 algorithms are the defaults and are left out of the encoding
        if ((algorithm != null) && !(algorithm.algorithmOid.value.equals("1.3.14.3.2.26")))
        {
            DerReader rdr = new DerReader();
            algorithm.encode(rdr);
            rdr.wrap(160);
            childReader.write(rdr.toByteArray());
        }
        if ((subjectInfo != null) && (subjectInfo.algorithm != null) && !(subjectInfo.algorithm.algorithmOid.value.equals("1.3.14.3.2.26")))
        {
            DerReader rdr = new DerReader();
            subjectInfo.encode(rdr);
            rdr.wrap(161);
            childReader.write(rdr.toByteArray());
        }
        DerReader rdr = new DerReader();
        lengthField.encode(rdr);
        rdr.wrap(162);
        childReader.write(rdr.toByteArray());
        rdr = new DerReader();
        versionField.encode(rdr);
        rdr.wrap(163);
        childReader.write(rdr.toByteArray());
        childReader.wrap(tag);
        reader.write(childReader.toByteArray());
    }
}
