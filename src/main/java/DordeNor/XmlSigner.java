package DordeNor;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Computes the SignatureValue of a signature: canonicalizes its SignedInfo and signs it with the private key of a
 * certificate, or as an HMAC with a key.
 */
class XmlSigner extends DigestProcessor
{
	public XmlSigner()
	{
		super(null, new Object());
	}

	/**
	 * Signs the first ds:SignedInfo in the XML. The XML may wrap the signature in an element that declares the
	 * namespaces it inherits in the document. keepWhitespace false drops text that is only white space before
	 * canonicalizing; wrapLines breaks the base64 value into lines of 76 characters.
	 */
	public void sign(String xml, String canonicalizationMethod, boolean wrapLines, boolean keepWhitespace, String signatureMethod,
			Certificate2 cert, ByteBuilder2 hmacKey, ByteBuilder3 signatureValue)
	{
		if (getAbortControl() != null && getAbortControl().isAbort())
			throw new CodedException(602, "The operation was aborted.");
		Document document = parseDocument(xml);
		NodeList signedInfos = document.getElementsByTagNameNS(XmlSignatureBase.DSIG_NS, "SignedInfo");
		if (signedInfos.getLength() == 0)
			throw new CodedException(604, "The signature has no SignedInfo.");
		String prefixList = "";
		NodeList inclusive = ((org.w3c.dom.Element) signedInfos.item(0)).getElementsByTagNameNS("http://www.w3.org/2001/10/xml-exc-c14n#", "InclusiveNamespaces");
		if (inclusive.getLength() > 0 && inclusive.item(0).getParentNode().getLocalName().equals("CanonicalizationMethod"))
			prefixList = ((org.w3c.dom.Element) inclusive.item(0)).getAttribute("PrefixList");
		byte[] signedInfo = canonicalize(signedInfos.item(0), canonicalizationMethod, prefixList, false, keepWhitespace, null)
				.getBytes(StandardCharsets.UTF_8);
		logDebug(formatLog("Canonical SignedInfo: {0}", new String(signedInfo, StandardCharsets.UTF_8)));
		String algorithm = XmlSignatureBase.javaNameOf(XmlSignatureBase.SIGNATURE_METHODS, signatureMethod);
		byte[] value;
		try
		{
			if (algorithm.startsWith("Hmac"))
			{
				if (hmacKey == null || hmacKey.length() == 0)
					throw new CodedException(605, "No key to sign the signature with.");
				Mac mac = Mac.getInstance(algorithm);
				mac.init(new SecretKeySpec(hmacKey.getBytes(), algorithm));
				value = mac.doFinal(signedInfo);
			}
			else
			{
				PrivateKey key = cert == null ? null : cert.getPrivateKey();
				if (key == null)
					throw new CodedException(605, "The certificate has no private key to sign the signature with.");
				Signature signature = Signature.getInstance(algorithm);
				signature.initSign(key);
				signature.update(signedInfo);
				value = signature.sign();
			}
		}
		catch (CodedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CodedException(ex, 604, "Unable to sign: " + ex.getMessage());
		}
		signatureValue.setText(new String(CodecUtil.encodeBase64(value, 0, value.length, wrapLines), StandardCharsets.US_ASCII));
	}
}
