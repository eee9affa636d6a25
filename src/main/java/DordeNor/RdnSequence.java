/*
 * Encodes a list whose children must all be RdnElement instances, writing each one into a
 * temporary output, then calling m(l) with l set to 49, and passing D() to the caller's output.
 */
package DordeNor;

class RdnSequence extends Asn1ElementList {

    public RdnSequence() {
        super();
        l = 49;
    }

    @Override
    public void a(Asn1Output output) throws ApplicationException {
        Asn1Output tempOutput = new Asn1Output();
        int i;

        for (i=0; i<a.size(); i++) {
            if (a.get(i) instanceof RdnElement) {
                RdnElement child = (RdnElement) a.get(i);
                child.a(tempOutput);
            } else {
                // A child of any other type stops encoding with code 222 before anything reaches
                // output.
                throw new ApplicationException(
                             222,
                             "Type validation error in RDNSequence."); 
            }
        }

        tempOutput.m(l);

        output.a(tempOutput.D());
    }


    /**
     * Elements created through this hook are RdnElement instances.
     */
    @Override
    protected Asn1Primitive newElement() {
        return new RdnElement();
    } // newElement


}
