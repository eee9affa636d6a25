package DordeNor;

class ChoiceCertificate extends DerElement {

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
    public void a(DerReader certReader)
                                throws CertStoreException {
        if (certificate == null && extendedCertificate == null) {
            throw new CertStoreException(
                           226,
                           "None of the choices were specified in " +
                           "ExtendedCertificateOrCertificate.");  
        }

        if (certificate != null) {
            certificate.a(certReader);
        } else if (extendedCertificate != null) {
            extendedCertificate.a(certReader);
        }

    } // a


    @Override
    public int b(byte[] data, int offset) {
        if (t) {
            return offset;
        }

        certificate = null;
        extendedCertificate = null;

        if (!choiceSet) {
            if (offset >= data.length) {
                return offset;
            }

            if (e(data, offset) == 160) {
                extendedCertificate = new ExtendedCertificateElement();
                choiceSet = true;
            } else if (e(data, offset) == 48) {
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
            offset = extendedCertificate.b(data, offset);
            o = extendedCertificate.o;
            q = extendedCertificate.q;
            t = extendedCertificate.t;
        } else if (certificate != null) {
            offset = certificate.b(data, offset);
            o = certificate.o;
            q = certificate.q;
            t = certificate.t;
        }

        return offset;
    } // b


}
