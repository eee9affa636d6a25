/*
 * Decodes and encodes a sequence made of an optional explicit [0] element, six required elements
 * in fixed order, and then three optional elements tagged 161, 162 and 163. Decoding stops early
 * and returns the current offset as soon as a required element's u flag is false. Whether each
 * optional element is present is decided once, from the tag at the offset where it may start, and
 * the seen flags remember that the check has run. Encoding writes the parts into a temporary
 * Asn1Output, applies m(l) to it, and writes the result of D() to the caller's output.
 */
package DordeNor;

class OptionalTaggedSequence extends Asn1Primitive {

    ExplicitTagElement explicitTag;
    SerialNumberElement element1;
    AlgorithmIdentifierElement element2;
    WrapperInputStream element3;
    ValidityElement element4;
    WrapperInputStream element5;
    PublicKeyInfoElement element6;

    OptionalTagElement optional161, optional162, optional163;

    /**
     * Each seen flag records that the presence check for its optional element has already run.
     */
    private boolean seen161 = false;
    private boolean seen162 = false;
    private boolean seen163 = false;

    public OptionalTaggedSequence() {
        super();
        explicitTag = new ExplicitTagElement(160);
        element1 = new SerialNumberElement();
        element2 = new AlgorithmIdentifierElement();
        element3 = new WrapperInputStream();
        element4 = new ValidityElement();
        element5 = new WrapperInputStream();
        element6 = new PublicKeyInfoElement();
        optional161 = new OptionalTagElement();
        optional162 = new OptionalTagElement();
        optional163 = new OptionalTagElement();
        // 0x10 | 0x20 evaluates to 0x30 (48), the same byte as a universal constructed SEQUENCE
        // identifier.
        l = 0x10 | 0x20;
        optional161.b(161);
        optional162.b(162);
        optional163.b(163);
        // The optional elements start out with b(false); a checkOptional method calls b(true) when
        // its tag matches, and c() then controls both encoding and decoding of that element.
        optional161.b(false);
        optional162.b(false);
        optional163.b(false);
        explicitTag.a = new TableBase();
    } // constructor


    @Override
    public void a(Asn1Output output)
                            throws ApplicationException {
        Asn1Output tempOutput = new Asn1Output();

        if (explicitTag.o) {
            explicitTag.a(tempOutput);
        }

        element1.a(tempOutput);
        element2.a(tempOutput);
        element3.a(tempOutput);
        element4.a(tempOutput);
        element5.a(tempOutput);
        element6.a(tempOutput);

	// Optional elements are written in ascending tag order, only when c() is true, and each has
	// its tag set again right before it is written.
	if (optional161.c()) {
            optional161.b(161);
            optional161.a(tempOutput);
        }
	if (optional162.c()) {
            optional162.b(162);
            optional162.a(tempOutput);
        }
	if (optional163.c()) {
            optional163.b(163);
            optional163.a(tempOutput);
        }
        tempOutput.m(l);

        output.a(tempOutput.D());
    } // a


    @Override
    protected int a(byte[] data, int offset) {
        if (offset >= data.length) {
            return offset;
        }

        // A leading 160 selects the explicit [0] element; otherwise that element is given b(false)
        // and the first required element is read from the same offset.
        if (d(data, offset) == 160) {
            offset = explicitTag.b(data, offset);
        } else {
            explicitTag.b(false);
        }

        // Each required element must report u true; the first that does not ends decoding at the
        // offset it returned, and the elements after it stay undecoded.
        offset = element1.b(data, offset);
        if (!element1.u) {
            return offset;
        }
        offset = element2.b(data, offset);
        if (!element2.u) {
            return offset;
        }
        offset = element3.b(data, offset);
        if (!element3.u) {
            return offset;
        }
        offset = element4.b(data, offset);
        if (!element4.u) {
            return offset;
        }
        offset = element5.b(data, offset);
        if (!element5.u) {
            return offset;
        }
        offset = element6.b(data, offset);
        if (!element6.u) {
            return offset;
        }

        if (!seen161) {
            // Running out of bytes here returns without setting seen161, so a later call with more
            // data runs the check again.
            if (offset >= data.length) {
                return offset;
            }
            checkOptional161(data, offset);
        }

        // If the tag did not match, this element is skipped and the next check looks at the same
        // offset.
        if (optional161.c()) {
            offset = optional161.b(data, offset);
        }

        if (!seen162) {
            if (offset >= data.length) {
                return offset;
            }
            checkOptional162(data, offset);
        }

        if (optional162.c()) {
            offset = optional162.b(data, offset);
        }

        if (!seen163) {
            if (offset >= data.length) {
                return offset;
            }
            checkOptional163(data, offset);
        }

        if (optional163.c()) {
            offset = optional163.b(data, offset);
        }

        return e(data, offset);
    }


    /**
     * Only an exact match of 161 marks the element present; any other tag leaves it absent but
     * still sets seen161, so the check is not repeated.
     */
    private void checkOptional161(byte[] data, int offset) {
        if (d(data, offset) == 161) {
            optional161.b(true);
        }

        seen161 = true;
    } // checkOptional161


    private void checkOptional162(byte[] data, int offset) {
        if (d(data, offset) == 162) {
            optional162.b(true);
        }

        seen162 = true;
    } // checkOptional162


    private void checkOptional163(byte[] data, int offset) {
        if (d(data, offset) == 163) {
            optional163.b(true);
        }

        seen163 = true;
    } // checkOptional163


}
