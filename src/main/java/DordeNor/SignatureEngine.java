package DordeNor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks the SignatureValue of a parsed signature and writes the KeyInfo of a new one.
 */
class SignatureEngine
{
	private Certificate2 certificate;

	public void reset()
	{
		certificate = null;
	}

	/**
	 * The certificate whose X.509 data goes into the KeyInfo.
	 */
	public void setCertificate(Certificate2 certificate)
	{
		this.certificate = certificate;
	}

	/**
	 * Appends the KeyInfo element (the signing certificate) once the signature has a value.
	 */
	public void appendElements(ByteBuilder3 xml, boolean signed)
	{
		if (!signed || certificate == null || certificate.getEncoded() == null)
			return;
		xml.append("<ds:KeyInfo><ds:X509Data><ds:X509Certificate>");
		xml.append(Base64.getEncoder().encodeToString(certificate.getEncoded()));
		xml.append("</ds:X509Certificate></ds:X509Data></ds:KeyInfo>");
	}

	/**
	 * Checks the SignatureValue of the signature element at the path over its canonical SignedInfo: with the
	 * public key of the certificate (or of the X509Certificate in the KeyInfo when none is given) when
	 * asymmetric, else as an HMAC with the key of the configuration.
	 */
	public void verify(SignatureConfig config, XPathParser xml, String signatureXml, String path, Certificate2 cert, boolean asymmetric)
	{
		String canonicalization = attribute(xml, path + "/SignedInfo/CanonicalizationMethod", "Algorithm", "C14N");
		String prefixList = attribute(xml, path + "/SignedInfo/CanonicalizationMethod/InclusiveNamespaces", "PrefixList", "");
		String method = attribute(xml, path + "/SignedInfo/SignatureMethod", "Algorithm", "RSA-SHA1");
		if (!xml.hasPath(path + "/SignatureValue"))
			throw new CodedException(604, "The signature has no SignatureValue.");
		xml.setPath(path + "/SignatureValue");
		byte[] value = Base64.getMimeDecoder().decode(xml.getText().trim());

		Document document = DigestProcessor.parseDocument(signatureXml);
		NodeList signedInfos = document.getElementsByTagNameNS(XmlSignatureBase.DSIG_NS, "SignedInfo");
		if (signedInfos.getLength() == 0)
			throw new CodedException(604, "The signature has no SignedInfo.");
		byte[] signedInfo = DigestProcessor.canonicalize(signedInfos.item(0), canonicalization, prefixList, false, true, null)
				.getBytes(StandardCharsets.UTF_8);
		String algorithm = XmlSignatureBase.javaNameOf(XmlSignatureBase.SIGNATURE_METHODS, method);
		boolean valid;
		try
		{
			if (asymmetric)
			{
				PublicKey key = publicKey(document, cert);
				Signature signature = Signature.getInstance(algorithm);
				signature.initVerify(key);
				signature.update(signedInfo);
				valid = signature.verify(value);
			}
			else
			{
				Mac mac = Mac.getInstance(algorithm);
				mac.init(new SecretKeySpec(config.getHmacKey(), algorithm));
				valid = MessageDigest.isEqual(mac.doFinal(signedInfo), value);
			}
		}
		catch (CodedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CodedException(ex, 604, "Unable to verify the signature: " + ex.getMessage());
		}
		if (!valid)
			throw new CodedException(604, "The signature value is not valid.");
	}

	private static String attribute(XPathParser xml, String path, String name, String defaultValue)
	{
		if (!xml.hasPath(path))
			return defaultValue;
		xml.setPath(path);
		String value = xml.getAttribute(name);
		return value == null ? defaultValue : value;
	}

	private static PublicKey publicKey(Document document, Certificate2 cert) throws Exception
	{
		if (cert != null && cert.getX509Certificate() != null)
			return cert.getX509Certificate().getPublicKey();
		NodeList certificates = document.getElementsByTagNameNS(XmlSignatureBase.DSIG_NS, "X509Certificate");
		if (certificates.getLength() == 0)
			throw new CodedException(605, "No certificate to verify the signature with.");
		byte[] encoded = Base64.getMimeDecoder().decode(((Element) certificates.item(0)).getTextContent().trim());
		X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(encoded));
		return x509.getPublicKey();
	}
}
