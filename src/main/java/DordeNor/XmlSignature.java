/*
 * Holds the parts of an XML signature in ByteBuilder3 fields and converts between them and the
 * Signature element text. verify parses signatureXml, reads the id, methods, value and references,
 * passes the method values through the resolve helpers and logs them. It then hands the parsed
 * document to the SignatureEngine. buildXml goes the other way: it turns the stored names into
 * Algorithm attribute values and writes ds:Signature markup into signatureXml. getLocalName and
 * indexedPath share the scratch builder, so their callers use each result before the next helper
 * call.
 */
package DordeNor;

import java.util.Vector;

class XmlSignature extends XmlSignatureBase
{

    /**
     * Full reset, which also resets the signer.
     */
    @Override
    public void reset()
    {
        reset(false);
    }
    /**
     * Working buffer shared by getLocalName and indexedPath, overwritten on every call to either
     * one.
     */
    private ByteBuilder3 scratch = new ByteBuilder3();

    public ByteBuilder3 signatureId;

    public ByteBuilder3 canonicalMethod;

    public ByteBuilder3 signatureMethod;

    public ByteBuilder3 signatureValue;

    public ByteBuilder3 signatureXml;

    public ByteBuilder3 prefixList;

    /**
     * Holds SignatureReference objects in document order. parseReferences appends to it, and
     * buildXml and logReferences read it.
     */
    public Vector references;

    public SignatureEngine signer;

    /**
     * A file value of true keeps the signer's state, while false resets it too. The
     * canonicalization and signature methods go back to C14N and RSA-SHA1, and every other builder
     * and the reference list are emptied.
     */
    public void reset(boolean file)
    {
        signatureId.clear();
        canonicalMethod.set("C14N");
        signatureMethod.set("RSA-SHA1");
        signatureValue.clear();
        signatureXml.clear();
        // parseReferences only appends, so references from an earlier verify remain until this
        // clears them.
        references.clear();
        prefixList.clear();
        if (!file)
        {
            signer.reset();
        }
    }

    public void verify(SignatureConfig signatureConfig, Certificate2 cert)
    {
        XPathParser xml = new XPathParser(null, new Object());
        log("Parsing signature element:");
        log(signatureXml.value());
        xml.setParseMode(true);
        xml.parse(signatureXml.value());
        // Raw values are read into their builders first, and the resolve steps below rewrite them.
        readAttribute(xml, "/Signature", "id", signatureId);
        readAttribute(xml, "/Signature/SignedInfo/CanonicalizationMethod", "Algorithm", canonicalMethod);
        readAttribute(xml, "/Signature/SignedInfo/CanonicalizationMethod/InclusiveNamespaces", "PrefixList", prefixList);
        readAttribute(xml, "/Signature/SignedInfo/SignatureMethod", "Algorithm", signatureMethod);
        readValue(xml, "/Signature/SignatureValue", signatureValue);
        parseReferences(xml);
        // Each resolve call writes its result back into the same builder, so the later logging and
        // signer check see the resolved form.
        resolveCanonicalizationMethod(canonicalMethod.value(), canonicalMethod);
        resolveSignatureMethod(signatureMethod.value(), signatureMethod);
        log("Finished parsing signature element:");
        log(concat("SignatureId            =", signatureId.value()));
        log(concat("CanonicalizationMethod =", canonicalMethod.value()));
        log(concat("SignatureMethod        =", signatureMethod.value()));
        log(concat("SignatureValue         =", signatureValue.value()));
        logReferences();
        // The final argument is false only when the resolved signature method equals HMAC-SHA1,
        // and true for every other method.
        signer.verify(signatureConfig, xml, signatureXml.value(), "/Signature", cert, !textEquals(signatureMethod.value(), "HMAC-SHA1"));
    }

    public void buildXml()
    {
        ByteBuilder3 raw = new ByteBuilder3();
        ByteBuilder3 uri1 = new ByteBuilder3();
        ByteBuilder3 uri2 = new ByteBuilder3();
        ByteBuilder3 uri3 = new ByteBuilder3();
        ByteBuilder3 uri4 = new ByteBuilder3();
        // For example, id s1 puts Id="s1" into the opening tag, and an empty id leaves the
        // attribute out.
        if (signatureId.length() > 0)
        {
            uri1.set(format("Id=\"{0}\"", signatureId.value()));
        }
        canonicalizationUri(canonicalMethod.value(), uri2);
        signatureMethodUri(signatureMethod.value(), uri3);
        // The signer writes its own elements into uri4, which is placed after SignatureValue. The
        // flag tells it whether a signature value is present.
        signer.appendElements(uri4, signatureValue.length() > 0);
        raw.append(formatPair("<ds:Signature {0}xmlns:ds=\"{1}\">", uri1.value(), "http://www.w3.org/2000/09/xmldsig#"));
        raw.append("<ds:SignedInfo>");
        raw.append(format("<ds:CanonicalizationMethod Algorithm=\"{0}\"></ds:CanonicalizationMethod>", uri2.value()));
        raw.append(format("<ds:SignatureMethod Algorithm=\"{0}\"></ds:SignatureMethod>", uri3.value()));
        for (int i = 0; i < references.size(); ++i)
        {
            SignatureReference reference2 = (SignatureReference) references.get(i);
            DigestBuffer string = new DigestBuffer();
            DigestBuffer string2 = new DigestBuffer();
            ByteBuilder3 uri5 = new ByteBuilder3();
            // Transforms and prefix lists are stored as comma-separated strings and split into
            // parallel lists. Each transform name is then replaced in place by its Algorithm
            // value.
            splitList(reference2.getTransforms(), ",", string);
            splitPrefixList(reference2.getPrefixLists(), ",", string2);
            for (int j = 0; j < string.size(); ++j)
            {
                ByteBuilder3 uri6 = new ByteBuilder3();
                transformUri(string.get(j), uri6);
                string.set(j, uri6.value());
            }
            digestMethodUri(reference2.getDigestAlgorithm(), uri5);
            // An absolute URI is written as it is, while a relative one gets a leading #, so body
            // becomes #body. An empty URI gives URI="".
            if (lengthOf(reference2.getUri()) > 0)
            {
                if (reference2.isUriAbsolute())
                {
                    raw.append(format("<ds:Reference URI=\"{0}\">", reference2.getUri()));
                }
                else
                {
                    raw.append(format("<ds:Reference URI=\"#{0}\">", reference2.getUri()));
                }
            }
            else
            {
                raw.append("<ds:Reference URI=\"\">");
            }
            raw.append("<ds:Transforms>");
            // The enveloped-signature transform is always written first, and the loop below skips
            // any listed transform equal to it, so it appears once.
            raw.append(format("<ds:Transform Algorithm=\"{0}\"></ds:Transform>",
                    "http://www.w3.org/2000/09/xmldsig#enveloped-signature"));
            for (int k = 0; k < string.size(); ++k)
            {
                if (!textEquals(string.get(k), "http://www.w3.org/2000/09/xmldsig#enveloped-signature"))
                {
                    raw.append(format("<ds:Transform Algorithm=\"{0}\">", string.get(k)));
                    // Prefix lists are paired with transforms by position only when both lists
                    // have the same length. An entry that is blank after trimming adds no
                    // InclusiveNamespaces element.
                    if (string.size() == string2.size())
                    {
                        ByteBuilder3 uri7 = new ByteBuilder3();
                        uri7.set(string2.get(k));
                        uri7.trim();
                        if (uri7.length() > 0)
                        {
                            raw.append(format("<ec:InclusiveNamespaces xmlns:ec=\"http://www.w3.org/2001/10/xml-exc-c14n#\" PrefixList=\"{0}\"/>",
                                    string2.get(k)));
                        }
                    }
                    raw.append("</ds:Transform>");
                }
            }
            raw.append("</ds:Transforms>");
            raw.append(format("<ds:DigestMethod Algorithm=\"{0}\"></ds:DigestMethod>", uri5.value()));
            raw.append(format("<ds:DigestValue>{0}</ds:DigestValue>", reference2.getDigestValue()));
            raw.append("</ds:Reference>");
        }
        raw.append("</ds:SignedInfo>");
        raw.append(format("<ds:SignatureValue>{0}</ds:SignatureValue>", signatureValue.value()));
        raw.append(uri4.value());
        raw.append("</ds:Signature>");
        // The finished markup replaces signatureXml, so a later verify parses what was built here.
        signatureXml.set(raw.value());
    }

    public void logReferences()
    {
        log(formatNumber("{0} references in the signature:", references.size()));
        for (int i = 0; i < references.size(); ++i)
        {
            SignatureReference reference = (SignatureReference) references.get(i);
            // References are numbered from 0 in the log.
            log(formatNumber("Reference {0}:", i));
            log(concat("XMLElement      =", reference.getXmlElement()));
            log(concat("URI             =", reference.getUri()));
            log(concat("DigestAlgorithm =", reference.getDigestAlgorithm()));
            log(concat("DigestValue     =", reference.getDigestValue()));
            log(concat("Transforms      =", reference.getTransforms()));
        }
    }

    private void parseReferences(XPathParser xml)
    {
        String signedInfoPath = "/Signature/SignedInfo";
        // With no SignedInfo element, no references are added.
        if (xml.hasPath(signedInfoPath))
        {
            xml.setPath(signedInfoPath);
            int i = xml.childCount();
            for (int j = 0; j < i; ++j)
            {
                // The parser's current path is set back to SignedInfo on each pass, because
                // reading a reference below moves it to the Transforms paths.
                xml.setPath(signedInfoPath);
                if (textEquals(getLocalName(xml, j), "Reference"))
                {
                    SignatureReference reference = new SignatureReference();
                    ByteBuilder3 uri = new ByteBuilder3();
                    ByteBuilder3 uri2 = new ByteBuilder3();
                    ByteBuilder3 uri3 = new ByteBuilder3();
                    ByteBuilder3 uri4 = new ByteBuilder3();
                    ByteBuilder3 uri5 = new ByteBuilder3();
                    ByteBuilder3 uri6 = new ByteBuilder3();
                    ByteBuilder3 uri7 = new ByteBuilder3();
                    ByteBuilder3 uri8 = new ByteBuilder3();
                    // Positions are one-based in the path, so child 0 gives
                    // /Signature/SignedInfo/[1].
                    uri.set(indexedPath(signedInfoPath, "/", j));
                    readAttribute(xml, uri.value(), "URI", uri2);
                    readAttribute(xml, concat(uri.value(), "/DigestMethod"), "Algorithm", uri3);
                    readValue(xml, concat(uri.value(), "/DigestValue"), uri4);
                    resolveDigestMethod(uri3.value(), uri3);
                    String string = concat(uri.value(), "/Transforms");
                    if (xml.hasPath(string))
                    {
                        xml.setPath(string);
                        int k = xml.childCount();
                        for (int l = 0; l < k; ++l)
                        {
                            // The Transforms path is set again on each pass, because the previous
                            // transform moved the parser to its own path.
                            xml.setPath(concat(uri.value(), "/Transforms"));
                            if (textEquals(getLocalName(xml, l), "Transform"))
                            {
                                ByteBuilder3 uri9 = new ByteBuilder3();
                                uri9.set(indexedPath(uri.value(), "/Transforms/", l));
                                xml.setPath(uri9.value());
                                readAttribute(xml, uri9.value(), "Algorithm", uri7);
                                resolveTransform(uri7.value(), uri7);
                                // Commas go into both lists together, which keeps them aligned.
                                // For example, two transforms where only the second has a
                                // PrefixList "ds xs" give the prefix string ",ds xs".
                                if (l > 0)
                                {
                                    uri5.append(",");
                                    uri6.append(",");
                                }
                                uri5.append(uri7.value());
                                uri9.append("/InclusiveNamespaces");
                                uri8.clear();
                                readAttribute(xml, uri9.value(), "PrefixList", uri8);
                                uri6.append(uri8.value());
                            }
                        }
                    }
                    reference.setUri(uri2.value());
                    reference.setDigestAlgorithm(uri3.value());
                    reference.setDigestValue(uri4.value());
                    reference.setTransforms(uri5.value());
                    reference.setPrefixLists(uri6.value());
                    references.add(reference);
                }
            }
        }
    }

    // Returns the name of the child element at the given position without its namespace prefix.
    private String getLocalName(XPathParser xml, int pos)
    {
        XmlElement xmlElement = (XmlElement) xml.children().get(pos);
        this.scratch.set(xmlElement.getName());
        // For example, ds:Reference becomes Reference, and a name without a colon is returned
        // whole.
        int colonPos = this.scratch.indexOf(":");
        if (colonPos >= 0)
        {
            this.scratch.removeBefore(colonPos + 1);
        }
        return this.scratch.value();
    }

    // Builds a path of the form base + separator + "[" + one-based index + "]".
    private String indexedPath(String basePath, String separator, int index)
    {
        this.scratch.set(basePath);
        this.scratch.append(separator);
        this.scratch.append("[");
        // Adding 1 turns index 0 into [1], matching one-based XPath positions.
        this.scratch.appendInt(index + 1);
        this.scratch.append("]");
        return this.scratch.value();
    }

    public XmlSignature()
    {
        this.signatureId = new ByteBuilder3();
        this.canonicalMethod = new ByteBuilder3();
        this.signatureMethod = new ByteBuilder3();
        this.signatureValue = new ByteBuilder3();
        this.signatureXml = new ByteBuilder3();
        this.prefixList = new ByteBuilder3();
        this.references = new Vector();
        this.signer = new SignatureEngine();
        // reset needs every builder, the reference list and the signer to exist, so it runs last
        // and sets the C14N and RSA-SHA1 defaults.
        reset();
    }
}
