package DordeNor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The crypto helpers of the certificate and message classes, on the algorithms of {@link CipherFactory}.
 */
public class ByteUtil extends CipherFactory
{
	/**
	 * The data without its first byte.
	 */
	public static byte[] dropFirst(byte[] data)
	{
		return CodecUtil.copyRange(data, 1, data.length - 1);
	}

	/**
	 * Signs a hash computed before with a private key: ECDSA for an EC key, else RSASSA-PSS when asked
	 * (with the hash of MGF1 and the salt length, -1 for the length of the hash), else RSA PKCS#1 v1.5 of
	 * the hash, in a DigestInfo of the hash algorithm when asked.
	 */
	public static byte[] sign(Object key, byte[] hash, String hashName, boolean pss, String mgfHashName, int saltLength, boolean ec,
		boolean digestInfo) throws CryptoException
	{
		try
		{
			Signature signer = signature(hash, hashName, pss, mgfHashName, saltLength, ec);
			signer.initSign((PrivateKey)key);
			signer.update(!ec && !pss && digestInfo ? digestInfo(hash, hashName) : hash);
			return signer.sign();
		}
		catch (Exception ex)
		{
			throw new CryptoException("Unable to sign: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Verifies a signature of a hash computed before, with the public key of an {@link RsaKeyMaterial} or,
	 * for ECDSA, a {@link PaddedBlock} (curve index, x, y). An RSA PKCS#1 v1.5 signature holds a DigestInfo
	 * of the hash; out of strict mode also a DigestInfo without the NULL parameters, or the bare hash.
	 */
	public static boolean verifyRaw(Object keyMaterial, byte[] signature, byte[] hash, String hashName, boolean pss, String mgfHashName,
		int saltLength, boolean strict) throws CryptoException
	{
		boolean ec = keyMaterial instanceof PaddedBlock;
		try
		{
			PublicKey key = publicKey(keyMaterial);
			Signature verifier = signature(hash, hashName, pss, mgfHashName, saltLength, ec);
			if (ec || pss)
			{
				verifier.initVerify(key);
				verifier.update(hash);
				return verifier.verify(signature);
			}
			byte[] full = digestInfo(hash, hashName);
			byte[][] accepted = strict ? new byte[][] { full } : new byte[][] { full, withoutNull(full), hash };
			for (int i = 0; i < accepted.length; i++)
			{
				verifier.initVerify(key);
				verifier.update(accepted[i]);
				if (verifier.verify(signature))
				{
					return true;
				}
			}
			return false;
		}
		catch (Exception ex)
		{
			throw new CryptoException("Unable to verify the signature: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Decrypts with an RSA private key: PKCS#1 v1.5, or RSAES-OAEP with the label, the hash and the hash
	 * of MGF1 given (SHA-1 and an empty label when not).
	 */
	public static byte[] rsaDecrypt(Object key, byte[] data, boolean oaep, byte[] label, String hashName, String mgfHashName)
		throws CryptoException
	{
		try
		{
			Cipher cipher = Cipher.getInstance(oaep ? "RSA/ECB/OAEPPadding" : "RSA/ECB/PKCS1Padding");
			if (oaep)
			{
				String hash = AlgorithmNames.jdkHashName(hashName == null ? "sha1" : hashName);
				String mgfHash = AlgorithmNames.jdkHashName(mgfHashName == null ? "sha1" : mgfHashName);
				cipher.init(Cipher.DECRYPT_MODE, (PrivateKey)key, new OAEPParameterSpec(hash, "MGF1", new MGF1ParameterSpec(mgfHash),
					label == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(label)));
			}
			else
			{
				cipher.init(Cipher.DECRYPT_MODE, (PrivateKey)key);
			}
			return cipher.doFinal(data);
		}
		catch (Exception ex)
		{
			throw new CryptoException("Unable to decrypt the key: " + ex.getMessage(), ex);
		}
	}

	private static Signature signature(byte[] hash, String hashName, boolean pss, String mgfHashName, int saltLength, boolean ec)
		throws Exception
	{
		if (ec)
		{
			return Signature.getInstance("NONEwithECDSA");
		}
		if (!pss)
		{
			return Signature.getInstance("NONEwithRSA");
		}
		Signature signer = Signature.getInstance("NONEwithRSAPSS", new BouncyCastleProvider());
		String mgfHash = AlgorithmNames.jdkHashName(mgfHashName == null ? hashName : mgfHashName);
		signer.setParameter(new PSSParameterSpec(AlgorithmNames.jdkHashName(hashName), "MGF1", new MGF1ParameterSpec(mgfHash),
			saltLength >= 0 ? saltLength : hash.length, 1));
		return signer;
	}

	private static PublicKey publicKey(Object keyMaterial) throws Exception
	{
		if (keyMaterial instanceof PaddedBlock)
		{
			PaddedBlock point = (PaddedBlock)keyMaterial;
			ECPoint w = new ECPoint(new BigInteger(1, point.bufferB), new BigInteger(1, point.bufferC));
			return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, EcPointEncoder.parameters(point.keyBits)));
		}
		RsaKeyMaterial rsa = (RsaKeyMaterial)keyMaterial;
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, rsa.modulus), new BigInteger(1, rsa.exponent)));
	}

	/**
	 * The DigestInfo of the hash, with NULL parameters.
	 */
	private static byte[] digestInfo(byte[] hash, String hashName)
	{
		DigestInfo info = new DigestInfo();
		info.digestAlgorithm.id.oid = AlgorithmNames.hashOidOf(hashName);
		info.digest.value = hash;
		return info.encode();
	}

	private static byte[] withoutNull(byte[] digestInfo)
	{
		DigestInfo info = new DigestInfo();
		info.decode(digestInfo);
		info.digestAlgorithm.params = new AsnElement();
		info.digestAlgorithm.params.setPresent(false);
		return info.encode();
	}
}
