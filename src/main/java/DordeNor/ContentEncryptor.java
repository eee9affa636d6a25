package DordeNor;

import java.security.spec.MGF1ParameterSpec;
import java.util.Vector;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaAlgorithmParametersConverter;

/**
 * Encrypts a content for its recipients into a CMS enveloped-data message, with Bouncy Castle: a random
 * content key for the content cipher, and the key encrypted to each recipient's RSA key with PKCS#1 v1.5
 * or RSAES-OAEP.
 */
class ContentEncryptor
{
	/**
	 * The message for the recipients (certificates) with the content cipher, a name or object identifier
	 * of {@link AlgorithmNames}, at its default key size; RSAES-OAEP with SHA-1 when asked.
	 */
	public static byte[] encrypt(Vector recipients, ContentSource content, boolean oaep, String algorithm) throws Exception
	{
		return encrypt(recipients, content, oaep, algorithm, -1, "sha1");
	}

	/**
	 * The message for the recipients with the content cipher at the key size (-1 for its default; RC2 and
	 * AES keys only), with RSAES-OAEP of the hash when asked.
	 */
	public static byte[] encrypt(Vector recipients, ContentSource content, boolean oaep, String algorithm, int keyBits, String oaepHash)
		throws Exception
	{
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		for (int i = 0; i < recipients.size(); i++)
		{
			Certificate2 recipient = (Certificate2)recipients.get(i);
			if (oaep)
			{
				String hash = AlgorithmNames.jdkHashName(oaepHash);
				OAEPParameterSpec spec = new OAEPParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash), PSource.PSpecified.DEFAULT);
				generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient.getX509Certificate(),
					new JcaAlgorithmParametersConverter().getAlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP, spec)));
			}
			else
			{
				generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient.getX509Certificate()));
			}
		}
		ASN1ObjectIdentifier cipher = new ASN1ObjectIdentifier(AlgorithmNames.toOid(algorithm));
		String name = AlgorithmNames.nameOf(cipher.getId());
		int bits = keyBits > 0 ? keyBits : AlgorithmNames.keySizeOf(cipher.getId());
		JceCMSContentEncryptorBuilder encryptor = name.equals("rc2") || name.startsWith("aes")
			? new JceCMSContentEncryptorBuilder(cipher, bits) : new JceCMSContentEncryptorBuilder(cipher);
		encryptor.setProvider(new BouncyCastleProvider());
		return generator.generate(new CMSProcessableByteArray(content.readAll()), encryptor.build()).getEncoded();
	}
}
