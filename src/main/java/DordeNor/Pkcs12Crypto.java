package DordeNor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The private key exports of the certificate manager, from a private key in PEM (PKCS#8): encrypted
 * PKCS#8, the traditional PEM forms, OpenSSH, PuTTY and JWK; and the key stores of the runtime.
 */
final class Pkcs12Crypto
{
	/**
	 * The version of the PuTTY key files written (the KeyFormat setting): 2, or 3 for keys without a
	 * password.
	 */
	static int keyFormat = 2;

	private Pkcs12Crypto()
	{
	}

	/**
	 * The first of the runtime's trusted certificates whose subject holds the filter ("*" for any); its
	 * alias goes to id[0].
	 */
	static Certificate2 findCertificate(String filter, String[] id)
	{
		try
		{
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			java.io.File file = new java.io.File(System.getProperty("java.home"), "lib/security/cacerts");
			java.io.InputStream input = new java.io.FileInputStream(file);
			try
			{
				trusted.load(input, null);
			}
			finally
			{
				input.close();
			}
			for (Enumeration aliases = trusted.aliases(); aliases.hasMoreElements();)
			{
				String alias = (String)aliases.nextElement();
				java.security.cert.Certificate certificate = trusted.getCertificate(alias);
				String subject = certificate instanceof X509Certificate ? ((X509Certificate)certificate).getSubjectX500Principal().getName() : "";
				if (filter == null || filter.equals("*") || subject.toLowerCase().indexOf(filter.toLowerCase()) >= 0)
				{
					id[0] = alias;
					return new Certificate2(certificate.getEncoded());
				}
			}
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 271, "Cannot open the trusted certificates: " + ex.getMessage());
		}
		throw new CertStoreException(272, "Cannot find a certificate that matches \"" + filter + "\".");
	}

	/**
	 * A new key store of the runtime: JKS for store types 4 and 5, else PKCS#12; from the named provider
	 * when one is given.
	 */
	static KeyStore createKeyStore(int storeType, String provider) throws Exception
	{
		String type = storeType == 4 || storeType == 5 ? "JKS" : "PKCS12";
		return CodecUtil.isNullOrEmpty(provider) ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
	}

	private static PrivateKey readKey(String pem)
	{
		if (CodecUtil.isNullOrEmpty(pem))
		{
			throw new CertStoreException(289, "The certificate has no private key.");
		}
		byte[] der = CertificateCodec.toDer(CodecUtil.getBytes(pem));
		String[] algorithms = { "RSA", "EC", "DSA", "EdDSA" };
		for (int i = 0; i < algorithms.length; i++)
		{
			try
			{
				return KeyFactory.getInstance(algorithms[i]).generatePrivate(new PKCS8EncodedKeySpec(der));
			}
			catch (Exception ex)
			{
				// another algorithm
			}
		}
		throw new CertStoreException(289, "Unable to parse private key");
	}

	private static int curveOf(ECPrivateKey key)
	{
		int curve = EcPointEncoder.curveIndex(key.getParams());
		if (curve < 0)
		{
			throw new CertStoreException(202, "Unsupported key algorithm");
		}
		return curve;
	}

	private static byte[] fixed(BigInteger number, int size)
	{
		byte[] bytes = number.toByteArray();
		byte[] result = new byte[size];
		int length = Math.min(bytes.length, size);
		System.arraycopy(bytes, bytes.length - length, result, size - length, length);
		return result;
	}

	/**
	 * The private key in PKCS#8 PEM; encrypted (PBES2, AES-256-CBC, PBKDF2 with HMAC-SHA256) with the
	 * password when there is one.
	 */
	static String toPkcs8(String privateKeyPem, String password) throws Exception
	{
		byte[] der = readKey(privateKeyPem).getEncoded();
		if (CodecUtil.isNullOrEmpty(password))
		{
			return CodecUtil.toRawText(CodecUtil.toPem(der, "PRIVATE KEY"));
		}
		String algorithm = "PBEWithHmacSHA256AndAES_256";
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password.toCharArray())),
			new PBEParameterSpec(CipherFactory.randomBytes(16), 2048, new IvParameterSpec(CipherFactory.randomBytes(16))));
		byte[] encrypted = cipher.doFinal(der);
		// EncryptedPrivateKeyInfo: the PBES2 algorithm with its parameters, then the encrypted key
		DerReader info = new DerReader();
		DerReader scheme = new DerReader();
		scheme.writeOid("1.2.840.113549.1.5.13");
		scheme.write(cipher.getParameters().getEncoded());
		scheme.wrap(0x30);
		info.write(scheme.toByteArray());
		info.write(DerReader.encodeElement(4, encrypted));
		info.wrap(0x30);
		return CodecUtil.toRawText(CodecUtil.toPem(info.toByteArray(), "ENCRYPTED PRIVATE KEY"));
	}

	/**
	 * The private key in its traditional PEM form (RSA PRIVATE KEY, EC PRIVATE KEY, DSA PRIVATE KEY);
	 * encrypted with DES-EDE3-CBC under the password (the MD5 key derivation of OpenSSL) when there is one.
	 */
	static String toPkcs1(String privateKeyPem, String password) throws Exception
	{
		PrivateKey key = readKey(privateKeyPem);
		String label;
		DerReader body = new DerReader();
		if (key instanceof RSAPrivateCrtKey)
		{
			RSAPrivateCrtKey rsa = (RSAPrivateCrtKey)key;
			label = "RSA PRIVATE KEY";
			BigInteger[] parts = { BigInteger.ZERO, rsa.getModulus(), rsa.getPublicExponent(), rsa.getPrivateExponent(), rsa.getPrimeP(),
				rsa.getPrimeQ(), rsa.getPrimeExponentP(), rsa.getPrimeExponentQ(), rsa.getCrtCoefficient() };
			for (int i = 0; i < parts.length; i++)
			{
				body.writeInt(parts[i]);
			}
		}
		else if (key instanceof ECPrivateKey)
		{
			ECPrivateKey ec = (ECPrivateKey)key;
			int curve = curveOf(ec);
			ECPoint point = CryptoEngine.create(curve).multiply(ec.getS());
			label = "EC PRIVATE KEY";
			body.writeInt(BigInteger.ONE);
			body.write(DerReader.encodeElement(4, fixed(ec.getS(), EcPointEncoder.FIELD_SIZES[curve])));
			DerReader oid = new DerReader();
			oid.writeOid(EcPointEncoder.OIDS[curve]);
			body.write(DerReader.encodeElement(0xa0, oid.toByteArray()));
			DerReader bits = new DerReader();
			bits.writeBitString(EcPointEncoder.encodePoint(point.getAffineX().toByteArray(), point.getAffineY().toByteArray(), curve));
			body.write(DerReader.encodeElement(0xa1, bits.toByteArray()));
		}
		else if (key instanceof DSAPrivateKey)
		{
			DSAPrivateKey dsa = (DSAPrivateKey)key;
			label = "DSA PRIVATE KEY";
			BigInteger y = dsa.getParams().getG().modPow(dsa.getX(), dsa.getParams().getP());
			BigInteger[] parts = { BigInteger.ZERO, dsa.getParams().getP(), dsa.getParams().getQ(), dsa.getParams().getG(), y, dsa.getX() };
			for (int i = 0; i < parts.length; i++)
			{
				body.writeInt(parts[i]);
			}
		}
		else
		{
			throw new CertStoreException(202, "Unsupported key algorithm");
		}
		body.wrap(0x30);
		byte[] der = body.toByteArray();
		if (CodecUtil.isNullOrEmpty(password))
		{
			return CodecUtil.toRawText(CodecUtil.toPem(der, label));
		}
		byte[] iv = CipherFactory.randomBytes(8);
		byte[] secret = CertificateCodec.bytesToKey(CodecUtil.getBytes(password), iv, 24);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "DESede"), new IvParameterSpec(iv));
		String base64 = CodecUtil.toRawText(CodecUtil.toPem(cipher.doFinal(der), label));
		int headerEnd = base64.indexOf("\r\n") + 2;
		return base64.substring(0, headerEnd) + "Proc-Type: 4,ENCRYPTED\r\nDEK-Info: DES-EDE3-CBC,"
			+ CodecUtil.encode(iv, 0, iv.length) + "\r\n\r\n" + base64.substring(headerEnd);
	}

	/**
	 * The key pair of the private key in the form of the key classes.
	 */
	private static KeyPairHolder toHolder(PrivateKey key, String comment)
	{
		if (key instanceof RSAPrivateCrtKey)
		{
			RSAPrivateCrtKey rsa = (RSAPrivateCrtKey)key;
			RsaKeyMaterial material = new RsaKeyMaterial();
			material.modulus = rsa.getModulus().toByteArray();
			material.exponent = rsa.getPublicExponent().toByteArray();
			material.privateExponent = rsa.getPrivateExponent().toByteArray();
			material.p = rsa.getPrimeP().toByteArray();
			material.q = rsa.getPrimeQ().toByteArray();
			material.inverseQ = rsa.getCrtCoefficient().toByteArray();
			return new RsaKeyPair(material, comment);
		}
		if (key instanceof DSAPrivateKey)
		{
			DSAPrivateKey dsa = (DSAPrivateKey)key;
			ElGamalKeyMaterial material = new ElGamalKeyMaterial();
			material.p = dsa.getParams().getP().toByteArray();
			material.q = dsa.getParams().getQ().toByteArray();
			material.g = dsa.getParams().getG().toByteArray();
			material.y = dsa.getParams().getG().modPow(dsa.getX(), dsa.getParams().getP()).toByteArray();
			material.x = dsa.getX().toByteArray();
			return new DsaKeyPair(material, comment);
		}
		if (key instanceof ECPrivateKey)
		{
			ECPrivateKey ec = (ECPrivateKey)key;
			int curve = curveOf(ec);
			return new EcKeyPair(EcPointEncoder.CURVES[curve], CryptoEngine.create(curve).multiply(ec.getS()), ec.getS(), comment);
		}
		throw new CertStoreException(202, "Unsupported key algorithm");
	}

	/**
	 * The private key as an OpenSSH private key file (lines end with LF, as OpenSSH reads them), encrypted
	 * under the password when there is one.
	 */
	static String toOpenSshPrivateKey(String privateKeyPem, String password, String comment) throws Exception
	{
		String name = comment == null ? "" : comment;
		return CodecUtil.toRawText(CodecUtil.toPem(CertificateStore.encodeOpenSshKey(toHolder(readKey(privateKeyPem), name), password, name),
			"OPENSSH PRIVATE KEY")).replace("\r\n", "\n");
	}

	/**
	 * The private key as a PuTTY key file of {@link #keyFormat}: version 2 (aes256-cbc under the password,
	 * HMAC-SHA1), or version 3 without a password (HMAC-SHA256).
	 */
	static String toPpk(String privateKeyPem, String password, String comment) throws Exception
	{
		PrivateKey key = readKey(privateKeyPem);
		String name = comment == null ? "" : comment;
		boolean encrypt = !CodecUtil.isNullOrEmpty(password);
		if (keyFormat != 2 && (keyFormat != 3 || encrypt))
		{
			throw new CertStoreException(202, "PuTTY key file version " + keyFormat + (encrypt ? " with a password" : "") + " is not supported.");
		}
		SshBuffer publicBlob = new SshBuffer();
		SshBuffer privateBlob = new SshBuffer();
		String algorithm;
		if (key instanceof RSAPrivateCrtKey)
		{
			RSAPrivateCrtKey rsa = (RSAPrivateCrtKey)key;
			algorithm = "ssh-rsa";
			publicBlob.writeString(algorithm);
			publicBlob.writeBytes(rsa.getPublicExponent().toByteArray());
			publicBlob.writeBytes(rsa.getModulus().toByteArray());
			privateBlob.writeBytes(rsa.getPrivateExponent().toByteArray());
			privateBlob.writeBytes(rsa.getPrimeP().toByteArray());
			privateBlob.writeBytes(rsa.getPrimeQ().toByteArray());
			privateBlob.writeBytes(rsa.getCrtCoefficient().toByteArray());
		}
		else if (key instanceof DSAPrivateKey)
		{
			DSAPrivateKey dsa = (DSAPrivateKey)key;
			algorithm = "ssh-dss";
			publicBlob.writeString(algorithm);
			publicBlob.writeBytes(dsa.getParams().getP().toByteArray());
			publicBlob.writeBytes(dsa.getParams().getQ().toByteArray());
			publicBlob.writeBytes(dsa.getParams().getG().toByteArray());
			publicBlob.writeBytes(dsa.getParams().getG().modPow(dsa.getX(), dsa.getParams().getP()).toByteArray());
			privateBlob.writeBytes(dsa.getX().toByteArray());
		}
		else if (key instanceof ECPrivateKey)
		{
			ECPrivateKey ec = (ECPrivateKey)key;
			int curve = curveOf(ec);
			ECPoint point = CryptoEngine.create(curve).multiply(ec.getS());
			String sshName = EcPointEncoder.SSH_NAMES[curve];
			algorithm = "ecdsa-sha2-" + sshName;
			publicBlob.writeString(algorithm);
			publicBlob.writeString(sshName);
			publicBlob.writeBytes(EcPointEncoder.encodePoint(point.getAffineX().toByteArray(), point.getAffineY().toByteArray(), curve));
			privateBlob.writeBytes(ec.getS().toByteArray());
		}
		else
		{
			throw new CertStoreException(202, "Unsupported key algorithm");
		}
		byte[] plain = privateBlob.toByteArray();
		byte[] padded = plain;
		if (encrypt)
		{
			padded = new byte[(plain.length + 15) / 16 * 16];
			System.arraycopy(plain, 0, padded, 0, plain.length);
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(plain);
			System.arraycopy(hash, 0, padded, plain.length, padded.length - plain.length);
		}
		String encryption = encrypt ? "aes256-cbc" : "none";
		SshBuffer macData = new SshBuffer();
		macData.writeString(algorithm);
		macData.writeString(encryption);
		macData.writeString(name);
		macData.writeBytes(publicBlob.toByteArray());
		macData.writeBytes(padded);
		Mac mac;
		if (keyFormat == 2)
		{
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(CodecUtil.getBytes("putty-private-key-file-mac-key"));
			sha1.update(CodecUtil.getBytes(encrypt ? password : ""));
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(sha1.digest(), "HmacSHA1"));
		}
		else
		{
			mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
		}
		byte[] macValue = mac.doFinal(macData.toByteArray());
		byte[] stored = padded;
		if (encrypt)
		{
			byte[] secret = new byte[32];
			for (int i = 0; i < 2; i++)
			{
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(new byte[] { 0, 0, 0, (byte)i });
				sha1.update(CodecUtil.getBytes(password));
				System.arraycopy(sha1.digest(), 0, secret, 20 * i, i == 0 ? 20 : 12);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(new byte[16]));
			stored = cipher.doFinal(padded);
		}
		StringBuffer text = new StringBuffer();
		text.append("PuTTY-User-Key-File-").append(keyFormat).append(": ").append(algorithm).append("\r\n");
		text.append("Encryption: ").append(encryption).append("\r\n");
		text.append("Comment: ").append(name).append("\r\n");
		appendLines(text, "Public-Lines", publicBlob.toByteArray());
		appendLines(text, "Private-Lines", stored);
		text.append("Private-MAC: ").append(CodecUtil.encode(macValue, 0, macValue.length).toLowerCase()).append("\r\n");
		return text.toString();
	}

	private static void appendLines(StringBuffer text, String header, byte[] data)
	{
		String base64 = CodecUtil.encodeBytes(data);
		int lines = (base64.length() + 63) / 64;
		text.append(header).append(": ").append(lines).append("\r\n");
		for (int i = 0; i < base64.length(); i += 64)
		{
			text.append(base64, i, Math.min(base64.length(), i + 64)).append("\r\n");
		}
	}

	private static String base64Url(byte[] data)
	{
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	private static String base64Url(BigInteger number)
	{
		byte[] bytes = number.toByteArray();
		return base64Url(bytes.length > 1 && bytes[0] == 0 ? CodecUtil.copyRange(bytes, 1, bytes.length - 1) : bytes);
	}

	private static final String[] CURVE_NAMES = { "P-256", "P-384", "P-521" };

	/**
	 * Sets the JWK members of the public key.
	 */
	static void fillJwk(JwkKey jwk, PublicKey key)
	{
		if (key instanceof RSAPublicKey)
		{
			jwk.keyType = "RSA";
			jwk.publicMembers.put("n", base64Url(((RSAPublicKey)key).getModulus()));
			jwk.publicMembers.put("e", base64Url(((RSAPublicKey)key).getPublicExponent()));
		}
		else if (key instanceof ECPublicKey)
		{
			ECPublicKey ec = (ECPublicKey)key;
			int curve = EcPointEncoder.curveIndex(ec.getParams());
			setEcMembers(jwk, curve, ec.getW());
		}
		else if (key.getAlgorithm().startsWith("Ed"))
		{
			byte[] encoded = key.getEncoded();
			int size = encoded.length > 50 ? 57 : 32;
			jwk.keyType = "OKP";
			jwk.publicMembers.put("crv", size == 57 ? "Ed448" : "Ed25519");
			jwk.publicMembers.put("x", base64Url(CodecUtil.copyRange(encoded, encoded.length - size, size)));
		}
		else
		{
			throw new CertStoreException(202, "Unsupported key algorithm");
		}
	}

	private static void setEcMembers(JwkKey jwk, int curve, ECPoint point)
	{
		if (curve < 0)
		{
			throw new CertStoreException(202, "Unsupported key algorithm");
		}
		jwk.keyType = "EC";
		jwk.publicMembers.put("crv", CURVE_NAMES[curve]);
		jwk.publicMembers.put("x", base64Url(fixed(point.getAffineX(), EcPointEncoder.FIELD_SIZES[curve])));
		jwk.publicMembers.put("y", base64Url(fixed(point.getAffineY(), EcPointEncoder.FIELD_SIZES[curve])));
	}

	/**
	 * Sets the JWK members, public and private, of the private key in PEM.
	 */
	static void fillJwk(JwkKey jwk, String privateKeyPem)
	{
		PrivateKey key = readKey(privateKeyPem);
		if (key instanceof RSAPrivateCrtKey)
		{
			RSAPrivateCrtKey rsa = (RSAPrivateCrtKey)key;
			jwk.keyType = "RSA";
			jwk.publicMembers.put("n", base64Url(rsa.getModulus()));
			jwk.publicMembers.put("e", base64Url(rsa.getPublicExponent()));
			jwk.privateMembers.put("d", base64Url(rsa.getPrivateExponent()));
			jwk.privateMembers.put("p", base64Url(rsa.getPrimeP()));
			jwk.privateMembers.put("q", base64Url(rsa.getPrimeQ()));
			jwk.privateMembers.put("dp", base64Url(rsa.getPrimeExponentP()));
			jwk.privateMembers.put("dq", base64Url(rsa.getPrimeExponentQ()));
			jwk.privateMembers.put("qi", base64Url(rsa.getCrtCoefficient()));
		}
		else if (key instanceof ECPrivateKey)
		{
			ECPrivateKey ec = (ECPrivateKey)key;
			int curve = curveOf(ec);
			setEcMembers(jwk, curve, CryptoEngine.create(curve).multiply(ec.getS()));
			jwk.privateMembers.put("d", base64Url(fixed(ec.getS(), EcPointEncoder.FIELD_SIZES[curve])));
		}
		else
		{
			throw new CertStoreException(202, "Unsupported key algorithm");
		}
	}

	private static String quote(String text)
	{
		StringBuffer quoted = new StringBuffer("\"");
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '"' || c == '\\')
			{
				quoted.append('\\').append(c);
			}
			else if (c < 0x20)
			{
				quoted.append(String.format("\\u%04x", (int)c));
			}
			else
			{
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}

	private static void appendMembers(StringBuffer json, Map members)
	{
		for (Iterator i = members.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry member = (Map.Entry)i.next();
			json.append(',').append(quote((String)member.getKey())).append(':').append(quote((String)member.getValue()));
		}
	}

	/**
	 * The JWK as JSON: the key type, the public members, the private members when asked, then the further
	 * members.
	 */
	static String toJwkString(JwkKey jwk, boolean withPrivate)
	{
		StringBuffer json = new StringBuffer("{\"kty\":").append(quote(jwk.keyType));
		appendMembers(json, jwk.publicMembers);
		if (withPrivate)
		{
			appendMembers(json, jwk.privateMembers);
		}
		for (Enumeration names = jwk.properties == null ? new java.util.Hashtable().keys() : jwk.properties.keys(); names.hasMoreElements();)
		{
			String name = (String)names.nextElement();
			Object value = jwk.properties.get(name);
			if (!name.startsWith("JWK_") || name.indexOf('_', 4) < 0 || value == null || value.toString().length() == 0)
			{
				continue;
			}
			String member = name.substring(name.indexOf('_', 4) + 1);
			json.append(',').append(quote(member)).append(':');
			if (name.startsWith("JWK_1_"))
			{
				String[] items = CodecUtil.split(value.toString(), ",", true);
				json.append('[');
				for (int k = 0; k < items.length; k++)
				{
					json.append(k == 0 ? "" : ",").append(quote(items[k]));
				}
				json.append(']');
			}
			else
			{
				json.append(quote(value.toString()));
			}
		}
		return json.append('}').toString();
	}
}
