package DordeNor;

import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * Verifies PKCS#7 (CMS) signatures, with Bouncy Castle's CMS classes. Its settings:
 * <code>SignerCertsThumbprint=&lt;base64 PKCS#7&gt;</code> gives the SHA-1 thumbprint of the signer's certificate;
 * <code>VerifyMessageSignature=&lt;base64 content&gt;,&lt;base64 detached PKCS#7 signature&gt;</code> verifies the
 * signature of the content and keeps the thumbprint of its signer ({@link #getSignerThumbprint}).
 */
class MessageVerifier
{
	private String signerThumbprint = "";

	/**
	 * Runs a setting; returns its result, empty for a verification.
	 */
	public String config(String setting) throws Exception
	{
		int eq = setting.indexOf('=');
		String name = eq < 0 ? setting : setting.substring(0, eq);
		String value = eq < 0 ? "" : setting.substring(eq + 1);
		if (name.equalsIgnoreCase("SignerCertsThumbprint"))
		{
			CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(value));
			return thumbprint(signed, signed.getSignerInfos().getSigners().iterator().next());
		}
		if (name.equalsIgnoreCase("VerifyMessageSignature"))
		{
			int comma = value.indexOf(',');
			byte[] content = Base64.getDecoder().decode(value.substring(0, comma));
			byte[] signature = Base64.getDecoder().decode(value.substring(comma + 1));
			CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(content), signature);
			if (signed.getSignerInfos().size() == 0)
			{
				throw new CryptoException2(1, "The signature holds no signer.");
			}
			for (SignerInformation signer : signed.getSignerInfos().getSigners())
			{
				X509Certificate cert = certificate(signed, signer);
				if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
				{
					throw new CryptoException2(1, "The signature does not match the content.");
				}
				signerThumbprint = thumbprint(signed, signer);
			}
			return "";
		}
		throw new CryptoException2(2, "Unknown setting: " + name + ".");
	}

	public String getSignerThumbprint()
	{
		return signerThumbprint;
	}

	private static X509Certificate certificate(CMSSignedData signed, SignerInformation signer) throws Exception
	{
		for (Object holder : signed.getCertificates().getMatches(signer.getSID()))
		{
			return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) holder);
		}
		throw new CryptoException2(3, "The signature holds no certificate of its signer.");
	}

	private static String thumbprint(CMSSignedData signed, SignerInformation signer) throws Exception
	{
		return CertificateCodec.thumbprint("SHA1", certificate(signed, signer).getEncoded());
	}
}
