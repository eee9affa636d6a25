/*
 * Encodes an elliptic-curve public key as a sequence: an algorithm sequence with two OIDs,
 * followed by the key as a bit string.
 */
package DordeNor;

// SubjectPublicKeyInfo element
class PublicKeyInfo extends AsnElement {
    /**
     * Both fields must be set before encode, which writes curveOid as a dotted OID and publicKey
     * as the bit string contents.
     */
    String curveOid;
    byte[] publicKey;

    public PublicKeyInfo() {
        super();

        tag = 0x30;
    }

    @Override
    public void encode(DerReader w) throws CertStoreException {
        DerReader oidWriter = new DerReader();

        // Algorithm OID and curve
        oidWriter.beginSequence();
        oidWriter.writeOid("1.2.840.10045.2.1"); // ECC
        oidWriter.writeOid(curveOid);

        DerReader keyWriter = new DerReader();
        keyWriter.beginSequence();
        keyWriter.write(oidWriter.toByteArray());
        keyWriter.writeBitString(publicKey);

        w.write(keyWriter.toByteArray());
    }
}
