/*
 * Streams an XML document through the inherited processor and inserts a signature element into it.
 * initialize stores the output sink, signature object, certificate, placement mode and signed-data
 * prefix, then processes the whole document in one call. handleEvent watches for the element
 * chosen by the XPath. The first time it is seen, appendSignatureElement signs the signature
 * markup with the in-scope namespace prefixes and writes the result before or after that element.
 * If the target is never reached, initialize throws code 608.
 */
package DordeNor;

class SignatureXmlWriter extends DigestProcessor
{
    /**
     * The base is given a null source and a fresh lock object. Mode 0 means insert before the
     * target element.
     */
    public SignatureXmlWriter()
        {
            super(null, new Object());
        
    		buffer.reset();
    		mode = 0; 
        }

    public void initialize(OutputSink sink, String signatureXPath, int placement, boolean createManifestCollection, boolean failIfSrcUnloaded,
    			XmlSignature ctl, Certificate2 certificateAsn1, ByteBuilder2 signedDataBuilder)
    {
        this.sink = sink;
        this.cert = certificateAsn1;
        signature = ctl;
        found = false;
        mode = placement;
    	this.useEncoding = createManifestCollection;
    	preserveOrder = failIfSrcUnloaded;
    	// The signed data's bytes are kept as a prefix in the buffer passed to the signer.
    	buffer.setBytesPrefix(signedDataBuilder.getBytes(), signedDataBuilder.length());    	

        super.setTargetXPath(signatureXPath);
        super.setMode(2);

        xpath.setText(signatureXPath);
        logInfo("Starting to append Signature XML element.");
        
        logDebug(formatLog("XPath: {0}", signatureXPath));

        setProgress(0,0);
        // process() runs the whole document synchronously, and handleEvent inserts the signature
        // during it. So found is only meaningful after this call.
        process();    // the signature is appended while the document is processed

        setProgress(100,0);
        logInfo("Append of Signature XML element done.");

        if (!found) {
            throw new CodedException(608, "Invalid SignatureXPath value.");
        }
    }

    @Override
    protected void write(int percent, String msg) {
        sink.write(percent, msg);
    }

    @Override
    protected void finish() {
        super.finish();
        sink.finish();
    }

    @Override
    protected void handleEvent(int event, String namespaceURI, String localName, String qName, String atts) {
        // The processed-byte count grows by the namespace URI's byte length for every event,
        // whether or not it matches.
        addProcessedBytes((long) CodecUtil.getBytes(namespaceURI).length, 0);

        if (!found) {
            // An empty XPath or "/" places the signature when event 2 occurs at depth 1. It is
            // written without forwarding that event here, and the fall-through below forwards it
            // afterwards.
            if (xpath.length() == 0 || xpath.contentEquals("/") ) {
                // no XPath given: the signature goes before the root element
                if (event == 2
                   && getDepth() == 1)
                {
                    found = true;

                    logDebug("XPath found, appending signature element.");
                    this.appendSignatureElement();

                    logDebug(formatLog("Signature element: {0}", signature.signatureXml.getText()));

                    write(0, signature.signatureXml.getText());
                }
            } else {
                if (event == 2 &&
                   getCurrentElement().matchesXPath() )
                {
                    found = true;


                    logDebug("XPath found, appending signature element.");
                    this.appendSignatureElement();

                    logDebug(formatLog("Signature element: {0}", signature.signatureXml.getText()));

                    // Mode 0 writes the signature before passing the element on, and mode 1 writes
                    // it after.
                    if (mode == 0) {
                        write(0, signature.signatureXml.getText());
                        super.handleEvent(event, namespaceURI, localName, qName, atts);
                    } else if (mode == 1) {
                        super.handleEvent(event, namespaceURI, localName, qName, atts);
                        write(0, signature.signatureXml.getText());
                    }

                    // Returning here keeps the matched event from being forwarded a second time by
                    // the call below.
                    return;
                }
            }
        }

        super.handleEvent(event, namespaceURI, localName, qName, atts);
    }

    /**
     * Builds the text to sign, signs it, and stores the signature value in the signature object.
     * When namespace prefixes are in scope, the signature markup is wrapped in a doc element that
     * declares each prefix. This lets canonicalization resolve them. For example, one prefix p
     * gives <doc p="uri" >signature</doc>.
     */
    private void appendSignatureElement()
        {
            DigestBuffer preludeAttrs = new DigestBuffer();
            ByteBuilder3 sigCtlSerBuilder = new ByteBuilder3();
            
            ElementContext content = getCurrentElement();
    		
            setProgress(40, 0);
            
    		collectPrefixes(preludeAttrs);
    		
            content.addPrefixes(preludeAttrs);
    		
            if (preludeAttrs.size() > 0) {
                sigCtlSerBuilder.append("<doc ");
                
    			for (int i=0; i < preludeAttrs.size(); i++) {
    				String name = preludeAttrs.get(i);
                    sigCtlSerBuilder.append(formatText("{0}=\"{1}\" ", 
                        name, resolvePrefix(name, true)));                
    			}
                
                sigCtlSerBuilder.append(">");
                sigCtlSerBuilder.append(signature.signatureXml.getText());
                sigCtlSerBuilder.append("</doc>");
            } else {
                sigCtlSerBuilder.append(signature.signatureXml.getText());
            }
                
            ByteBuilder3 sigValueBuilder = new ByteBuilder3();
            XmlSigner signer = new XmlSigner();
            
            AbortControl dbs = getAbortControl();
            boolean oldAbort = false;

            // The abort flag is cleared so signing is not cut short, then set back to its earlier
            // value afterwards.
            if (dbs != null) {
                oldAbort = dbs.isAbort();
                dbs.setAbort(false);
            }

                signer.setAbortControl(dbs);
                signer.sign(sigCtlSerBuilder.getText(), 
                    signature.canonicalMethod.getText(), 
                    useEncoding,
                    preserveOrder,
                    signature.signatureMethod.getText(), 
                    cert, 
                    buffer, 
                    sigValueBuilder);

            signature.signatureValue.setText(sigValueBuilder.getText());
            // The signature XML is rebuilt after the value is set, so the text written by
            // handleEvent includes the value.
            signature.buildXml();
    		setProgress(80, 0);

            if (dbs != null) {
                dbs.setAbort(oldAbort);
            }
        }

    private OutputSink sink;
    private XmlSignature signature;
    private ByteBuilder3 xpath = new ByteBuilder3();
    private Certificate2 cert;
    private ByteBuilder2 buffer = new ByteBuilder2();

    /**
     * Set once the target element is met. It ensures only one signature is inserted and lets
     * initialize detect a missing target.
     */
    private boolean found = false;
    private int mode;
    private boolean useEncoding = false;
    private boolean preserveOrder = true;
}
