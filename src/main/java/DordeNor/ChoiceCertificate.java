/*
 * Decodes and encodes the ExtendedCertificateOrCertificate choice by passing the work to whichever
 * of its two element objects is set. On decode, the first tag at the offset picks the alternative
 * once, and choiceSet records that choice. Later calls keep decoding into the same object and copy
 * its present, value and decoded flags back into this wrapper. On encode, the certificate field is
 * used if both fields are set.
 */
package DordeNor;

class ChoiceCertificate extends AsnElement {

    CertificateElement certificate = null;
    ExtendedCertificateElement extendedCertificate = null;

    private boolean choiceSet = false;

    /* Wrapper class for the implicit choice.
     *  ExtendedCertificateOrCertificate ::= CHOICE {
     *      certificate                 Certificate,
     *      extendedCertificate     [0] IMPLICIT ExtendedCertificate } */

    public ChoiceCertificate() {
        super();
    }

    @Override
    public void encode(DerReader certReader)
                                throws CertStoreException {
        // Encoding with neither field set fails with code 226 rather than writing nothing.
        if (certificate == null && extendedCertificate == null) {
            throw new CertStoreException(
                           226,
                           "None of the choices were specified in " +
                           "ExtendedCertificateOrCertificate.");  
        }

        if (certificate != null) {
            certificate.encode(certReader);
        } else if (extendedCertificate != null) {
            extendedCertificate.encode(certReader);
        }

    } // encode


    @Override
    public int decode(byte[] data, int offset) {
        // Once decoded, further calls return the offset unchanged, so a repeated decode does
        // nothing.
        if (decoded) {
            return offset;
        }

        // The choice is fixed only by a call that finds a byte at the offset; if the offset is at
        // or past the end, both fields stay null and choiceSet stays false, so the next call tries
        // again.
        if (!choiceSet) {
            certificate = null;
            extendedCertificate = null;

            if (offset >= data.length) {
                return offset;
            }

            // 160 is 0xA0, the context-specific constructed [0] tag of the implicit
            // extendedCertificate; 48 is 0x30, a universal SEQUENCE, which starts a plain
            // Certificate; any other tag throws with code 222.
            if (peekTag(data, offset) == 160) {
                extendedCertificate = new ExtendedCertificateElement();
                choiceSet = true;
            } else if (peekTag(data, offset) == 48) {
                certificate = new CertificateElement();
                choiceSet = true;
            } else {
                throw new CertStoreException(
                               222,
                               "Unrecognized ASN type found in " +
                               "ExtendedCertificateOrCertificate.");  
            }
        }

        if (extendedCertificate != null) {
            offset = extendedCertificate.decode(data, offset);
            // Copying the chosen element's state lets callers test this wrapper as if it were that
            // element.
            present = extendedCertificate.present;
            value = extendedCertificate.value;
            decoded = extendedCertificate.decoded;
        } else if (certificate != null) {
            offset = certificate.decode(data, offset);
            present = certificate.present;
            value = certificate.value;
            decoded = certificate.decoded;
        }

        return offset;
    } // decode


}
