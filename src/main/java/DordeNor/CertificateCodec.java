package DordeNor;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * The encodings of certificates and keys the stores read: PEM, base64 and DER, legacy and PBES2
 * encrypted keys, JSON Web Keys and PuTTY keys; the names, dates, extensions and keys of X.509
 * certificates, and self-signed certificates for keys that come without one.
 */
class CertificateCodec
{
	/**
	 * PEM blocks; see {@link PemBlockReader} for the groups.
	 */
	static final PemBlockReader pemPattern = new PemBlockReader(
		"(-----BEGIN ([A-Z0-9 ]+)-----|---- BEGIN (SSH2 )?((?:ENCRYPTED )?(?:PRIVATE|PUBLIC)) KEY ----)[ \\t]*\\r?\\n"
		+ "((?:[A-Za-z0-9-]+: ?[^\\r\\n]*(?:\\\\\\r?\\n[^\\r\\n]*)*\\r?\\n)*)\\s*"
		+ "([A-Za-z0-9+/=\\s]*?)\\s*(?:-----END [A-Z0-9 ]+-----|---- END [A-Z0-9 ]+ ----)", true);

	/**
	 * One-line OpenSSH public keys ("ssh-rsa AAAA... comment"): group 6 is the base64 key.
	 */
	static final PemBlockReader ssh2Pattern = new PemBlockReader(
		"((ssh-(rsa|dss|ed25519|ed448))|(ecdsa-sha2-(nistp256|nistp384|nistp521)))\\s+([A-Za-z0-9+/]+=*)", false);

	private static final String[][] NAME_TYPES = {
		{ "2.5.4.3", "CN" }, { "2.5.4.11", "OU" }, { "2.5.4.10", "O" }, { "2.5.4.7", "L" }, { "2.5.4.8", "S" },
		{ "2.5.4.6", "C" }, { "1.2.840.113549.1.9.1", "E" }, { "2.5.4.9", "STREET" }, { "2.5.4.12", "T" },
		{ "2.5.4.42", "G" }, { "2.5.4.4", "SN" }, { "2.5.4.5", "SERIALNUMBER" }, { "0.9.2342.19200300.100.1.25", "DC" },
		{ "0.9.2342.19200300.100.1.1", "UID" } };

	private static final String[][] SIGNATURE_NAMES = {
		{ "1.2.840.113549.1.1.4", "md5RSA" }, { "1.2.840.113549.1.1.5", "sha1RSA" }, { "1.2.840.113549.1.1.14", "sha224RSA" },
		{ "1.2.840.113549.1.1.11", "sha256RSA" }, { "1.2.840.113549.1.1.12", "sha384RSA" }, { "1.2.840.113549.1.1.13", "sha512RSA" },
		{ "1.2.840.113549.1.1.10", "RSASSA-PSS" }, { "1.2.840.10040.4.3", "sha1DSA" }, { "2.16.840.1.101.3.4.3.2", "sha256DSA" },
		{ "1.2.840.10045.4.1", "sha1ECDSA" }, { "1.2.840.10045.4.3.2", "sha256ECDSA" }, { "1.2.840.10045.4.3.3", "sha384ECDSA" },
		{ "1.2.840.10045.4.3.4", "sha512ECDSA" }, { "1.3.101.112", "Ed25519" }, { "1.3.101.113", "Ed448" } };

	static final String RSA_OID = "1.2.840.113549.1.1.1";
	static final String DSA_OID = "1.2.840.10040.4.1";
	static final String EC_OID = "1.2.840.10045.2.1";

	// Store data.

	/**
	 * The content of the file the store names.
	 */
	static byte[] decodeString(String fileName)
	{
		File file = new File(fileName);
		if (!file.isFile())
		{
			throw new CodedException(271, "Cannot open certificate store: the file " + fileName + " was not found.");
		}
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch (IOException ex)
		{
			throw new CodedException(ex, 271, "Cannot open certificate store: " + ex.getMessage());
		}
	}

	/**
	 * DER from DER, base64 or PEM.
	 */
	static byte[] toDer(byte[] data)
	{
		String text = CodecUtil.toRawText(data).trim();
		if (text.startsWith("-----BEGIN") || text.startsWith("---- BEGIN"))
		{
			return pemToDer(data);
		}
		if (CodecUtil.isBinary(data) || text.length() == 0)
		{
			return data;
		}
		try
		{
			return CodecUtil.decodeBase64(text);
		}
		catch (IllegalArgumentException ex)
		{
			return data;
		}
	}

	/**
	 * The content of the first PEM block.
	 */
	static byte[] pemToDer(byte[] data)
	{
		PemBlockReader block = pemPattern.match(CodecUtil.toRawText(data));
		if (!block.found())
		{
			throw new CodedException(271, "Cannot open certificate store: no PEM data found.");
		}
		return CodecUtil.decodeBase64(block.group(9));
	}

	// Encrypted keys.

	/**
	 * Decrypts a legacy PEM key (DEK-Info: the algorithm and the IV, whose first 8 bytes are the salt of the
	 * MD5 key derivation of OpenSSL) or an SSH Communications Security key (its cipher name, 3des-cbc or
	 * none, the key from MD5 hashes of the password). Returns the data as is when no algorithm is given.
	 */
	static byte[] decryptPem(byte[] data, String password, String algorithm, byte[] iv, boolean ssh2)
	{
		if (algorithm == null || algorithm.length() == 0 || algorithm.equalsIgnoreCase("none"))
		{
			return data;
		}
		String cipherName;
		int keyLength;
		String upper = algorithm.toUpperCase();
		if (ssh2)
		{
			if (!upper.equals("3DES-CBC"))
			{
				throw new CodedException(271, "Cannot open certificate store: unsupported encryption " + algorithm + ".");
			}
			cipherName = "3des";
			keyLength = 24;
			iv = new byte[8];
		}
		else if (upper.equals("DES-EDE3-CBC"))
		{
			cipherName = "3des";
			keyLength = 24;
		}
		else if (upper.equals("DES-CBC"))
		{
			cipherName = "des";
			keyLength = 8;
		}
		else if (upper.startsWith("AES-") && upper.endsWith("-CBC"))
		{
			cipherName = "aes";
			keyLength = Integer.parseInt(upper.substring(4, 7)) / 8;
		}
		else
		{
			throw new CodedException(271, "Cannot open certificate store: unsupported encryption " + algorithm + ".");
		}
		byte[] salt = ssh2 ? CodecUtil.EMPTY_BYTES : CodecUtil.copyRange(iv, 0, 8);
		byte[] key = ssh2 ? ssh2Key(CodecUtil.getBytes(password), keyLength) : bytesToKey(CodecUtil.getBytes(password), salt, keyLength);
		try
		{
			BlockCipher cipher = CipherFactory.create(cipherName);
			cipher.setMode(2);
			cipher.setPadding(ssh2 ? 2 : 1);
			return cipher.createDecryptor(key, iv).transform(data, 0, data.length);
		}
		catch (Exception ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
	}

	/**
	 * EVP_BytesToKey of OpenSSL with MD5 and one iteration.
	 */
	static byte[] bytesToKey(byte[] password, byte[] salt, int length)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] key = new byte[length];
			byte[] block = new byte[0];
			for (int filled = 0; filled < length; filled += block.length)
			{
				md5.update(block);
				md5.update(password);
				md5.update(salt);
				block = md5.digest();
				System.arraycopy(block, 0, key, filled, Math.min(block.length, length - filled));
			}
			return key;
		}
		catch (Exception ex)
		{
			throw new CodedException(ex);
		}
	}

	/**
	 * The key of an SSH Communications Security key: MD5 of the password, then of the password and the previous block.
	 */
	private static byte[] ssh2Key(byte[] password, int length)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] key = new byte[length];
			byte[] block = new byte[0];
			for (int filled = 0; filled < length; filled += block.length)
			{
				md5.update(password);
				md5.update(block);
				block = md5.digest();
				System.arraycopy(block, 0, key, filled, Math.min(block.length, length - filled));
			}
			return key;
		}
		catch (Exception ex)
		{
			throw new CodedException(ex);
		}
	}

	/**
	 * PBES2 (PKCS#5): the key from PBKDF2 with the HMAC (hmacsha1 or hmacsha256), then the cipher
	 * (DES-EDE3-CBC, AES-128-CBC, AES-192-CBC, AES-256-CBC) in CBC with PKCS#7 padding.
	 */
	static byte[] decryptPbes2(byte[] data, String password, String algorithm, byte[] salt, boolean encrypt, String prf, int iterations, byte[] iv)
	{
		String upper = algorithm.toUpperCase();
		String cipherName = upper.startsWith("AES") ? "aes" : "3des";
		int keyLength = upper.startsWith("AES") ? Integer.parseInt(upper.substring(4, 7)) / 8 : 24;
		try
		{
			byte[] key = pbkdf2(prf.equalsIgnoreCase("hmacsha256") ? "HmacSHA256" : "HmacSHA1", CodecUtil.getBytes(password), salt, iterations, keyLength);
			BlockCipher cipher = CipherFactory.create(cipherName);
			cipher.setMode(2);
			cipher.setPadding(1);
			CipherTransform transform = encrypt ? cipher.createEncryptor(key, iv) : cipher.createDecryptor(key, iv);
			return transform.transform(data, 0, data.length);
		}
		catch (Exception ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
	}

	/**
	 * PBKDF2 (RFC 8018) with the HMAC of the runtime.
	 */
	static byte[] pbkdf2(String hmac, byte[] password, byte[] salt, int iterations, int length) throws Exception
	{
		Mac mac = Mac.getInstance(hmac);
		mac.init(password.length == 0 ? new EmptyKey(hmac) : new SecretKeySpec(password, hmac));
		byte[] key = new byte[length];
		for (int block = 1, filled = 0; filled < length; block++)
		{
			mac.update(salt);
			mac.update(new byte[] { (byte)(block >>> 24), (byte)(block >>> 16), (byte)(block >>> 8), (byte)block });
			byte[] u = mac.doFinal();
			byte[] t = u.clone();
			for (int i = 1; i < iterations; i++)
			{
				u = mac.doFinal(u);
				for (int j = 0; j < t.length; j++)
				{
					t[j] ^= u[j];
				}
			}
			System.arraycopy(t, 0, key, filled, Math.min(t.length, length - filled));
			filled += t.length;
		}
		return key;
	}

	/**
	 * An HMAC key of no bytes, which SecretKeySpec does not allow.
	 */
	private static final class EmptyKey implements javax.crypto.SecretKey
	{
		private static final long serialVersionUID = 1L;
		private final String algorithm;

		EmptyKey(String algorithm)
		{
			this.algorithm = algorithm;
		}

		public String getAlgorithm()
		{
			return algorithm;
		}

		public String getFormat()
		{
			return "RAW";
		}

		public byte[] getEncoded()
		{
			return new byte[0];
		}
	}

	// JSON Web Keys and PuTTY keys.

	/**
	 * Reads the members of the first JSON Web Key in the text (a key or a key set).
	 */
	static void readKey(KeyBean bean, String json)
	{
		int kty = json.indexOf("\"kty\"");
		if (kty < 0)
		{
			throw new CodedException(271, "Cannot open certificate store: no JSON Web Key found.");
		}
		int start = json.lastIndexOf('{', kty);
		int position = start + 1;
		while (position < json.length())
		{
			position = skipSpace(json, position);
			char c = json.charAt(position);
			if (c == '}')
			{
				break;
			}
			if (c == ',')
			{
				position++;
				continue;
			}
			int nameEnd = json.indexOf('"', position + 1);
			String name = json.substring(position + 1, nameEnd);
			position = skipSpace(json, json.indexOf(':', nameEnd) + 1);
			if (json.charAt(position) == '"')
			{
				int valueEnd = json.indexOf('"', position + 1);
				bean.attributes.put(name, json.substring(position + 1, valueEnd));
				position = valueEnd + 1;
			}
			else
			{
				int depth = 0;
				for (; position < json.length(); position++)
				{
					char v = json.charAt(position);
					if (v == '[' || v == '{')
					{
						depth++;
					}
					else if (v == ']' || v == '}')
					{
						if (depth == 0)
						{
							break;
						}
						depth--;
					}
					else if (v == ',' && depth == 0)
					{
						break;
					}
				}
			}
		}
		bean.algorithm = (String)bean.attributes.get("kty");
	}

	private static int skipSpace(String text, int position)
	{
		while (position < text.length() && Character.isWhitespace(text.charAt(position)))
		{
			position++;
		}
		return position;
	}

	/**
	 * Reads a PuTTY key file (version 2, or version 3 without encryption), decrypting the private part
	 * (aes256-cbc) with the passphrase and checking its MAC.
	 */
	static void readEncryptedKey(KeyBean bean, String text, String passphrase)
	{
		String[] lines = text.replace("\r", "").split("\n");
		Hashtable headers = new Hashtable();
		String publicLines = "";
		String privateLines = "";
		int version = 0;
		for (int i = 0; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(": ");
			if (colon < 0)
			{
				continue;
			}
			String name = lines[i].substring(0, colon);
			String value = lines[i].substring(colon + 2).trim();
			if (name.startsWith("PuTTY-User-Key-File-"))
			{
				version = Integer.parseInt(name.substring(20));
				bean.algorithm = value;
			}
			else if (name.equals("Public-Lines") || name.equals("Private-Lines"))
			{
				StringBuffer base64 = new StringBuffer();
				int count = Integer.parseInt(value);
				for (int k = 0; k < count; k++)
				{
					base64.append(lines[++i].trim());
				}
				if (name.equals("Public-Lines"))
				{
					publicLines = base64.toString();
				}
				else
				{
					privateLines = base64.toString();
				}
			}
			else
			{
				headers.put(name, value);
			}
		}
		if (version < 2)
		{
			throw new CodedException(271, "Cannot open certificate store: PuTTY key file not recognized.");
		}
		String encryption = (String)headers.get("Encryption");
		bean.comment = headers.get("Comment") == null ? "" : (String)headers.get("Comment");
		bean.publicBlob = CodecUtil.decodeBase64(publicLines);
		byte[] privateBlob = CodecUtil.decodeBase64(privateLines);
		if (!"none".equalsIgnoreCase(encryption))
		{
			if (version != 2 || !"aes256-cbc".equalsIgnoreCase(encryption))
			{
				throw new CodedException(271, "Cannot open certificate store: PuTTY key encryption " + encryption + " is not supported.");
			}
			byte[] passwordBytes = CodecUtil.getBytes(passphrase);
			byte[] key = new byte[32];
			try
			{
				for (int i = 0; i < 2; i++)
				{
					MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
					sha1.update(new byte[] { 0, 0, 0, (byte)i });
					sha1.update(passwordBytes);
					System.arraycopy(sha1.digest(), 0, key, 20 * i, i == 0 ? 20 : 12);
				}
				BlockCipher cipher = CipherFactory.create("aes");
				cipher.setMode(2);
				cipher.setPadding(2);
				privateBlob = cipher.createDecryptor(key, new byte[16]).transform(privateBlob, 0, privateBlob.length);
			}
			catch (Exception ex)
			{
				throw new CodedException(280, "Error decoding key: password was incorrect.");
			}
		}
		if (version == 2)
		{
			checkPuttyMac(bean, encryption, privateBlob, encryption.equalsIgnoreCase("none") ? "" : passphrase, (String)headers.get("Private-MAC"));
		}
		bean.privateBlob = privateBlob;
	}

	private static void checkPuttyMac(KeyBean bean, String encryption, byte[] privateBlob, String passphrase, String expected)
	{
		try
		{
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(CodecUtil.getBytes("putty-private-key-file-mac-key"));
			sha1.update(CodecUtil.getBytes(passphrase));
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(sha1.digest(), "HmacSHA1"));
			SshBuffer macData = new SshBuffer();
			macData.writeString(bean.algorithm);
			macData.writeString(encryption);
			macData.writeString(bean.comment);
			macData.writeBytes(bean.publicBlob);
			macData.writeBytes(privateBlob);
			String actual = CodecUtil.encode(mac.doFinal(macData.toByteArray()), 0, 20);
			if (expected != null && !actual.equalsIgnoreCase(expected))
			{
				throw new CodedException(280, "Error decoding key: password was incorrect.");
			}
		}
		catch (CodedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CodedException(ex);
		}
	}

	private static byte[] jwkBytes(KeyBean bean, String name)
	{
		String value = (String)bean.attributes.get(name);
		return value == null ? null : java.util.Base64.getUrlDecoder().decode(value);
	}

	/**
	 * The key a JSON Web Key or a PuTTY key holds.
	 */
	static KeyPairHolder toKeyPair(KeyBean bean, String name)
	{
		if (bean.publicBlob != null)
		{
			return puttyKeyPair(bean, name);
		}
		String type = bean.algorithm == null ? "" : bean.algorithm;
		if (type.equals("RSA"))
		{
			RsaKeyMaterial rsa = new RsaKeyMaterial();
			rsa.modulus = jwkBytes(bean, "n");
			rsa.exponent = jwkBytes(bean, "e");
			rsa.privateExponent = jwkBytes(bean, "d");
			rsa.p = jwkBytes(bean, "p");
			rsa.q = jwkBytes(bean, "q");
			rsa.inverseQ = jwkBytes(bean, "qi");
			return new RsaKeyPair(rsa, name);
		}
		else if (type.equals("EC"))
		{
			byte[] d = jwkBytes(bean, "d");
			return new EcKeyPair((String)bean.attributes.get("crv"),
				new java.security.spec.ECPoint(new BigInteger(1, jwkBytes(bean, "x")), new BigInteger(1, jwkBytes(bean, "y"))),
				d == null ? null : new BigInteger(1, d), name);
		}
		else if (type.equals("OKP"))
		{
			int variant = "Ed448".equals(bean.attributes.get("crv")) ? 4 : 3;
			return new EdDsaKeyPair(variant, jwkBytes(bean, "x"), jwkBytes(bean, "d"), "", name);
		}
		throw new CodedException(271, "Cannot open certificate store: key type " + type + " is not supported.");
	}

	private static KeyPairHolder puttyKeyPair(KeyBean bean, String name)
	{
		SshBuffer publicPart = new SshBuffer(bean.publicBlob);
		SshBuffer privatePart = new SshBuffer(bean.privateBlob);
		String algorithm = publicPart.readString();
		if (algorithm.equals("ssh-rsa"))
		{
			RsaKeyMaterial rsa = new RsaKeyMaterial();
			rsa.exponent = publicPart.readBytes();
			rsa.modulus = publicPart.readBytes();
			rsa.privateExponent = privatePart.readBytes();
			rsa.p = privatePart.readBytes();
			rsa.q = privatePart.readBytes();
			rsa.inverseQ = privatePart.readBytes();
			return new RsaKeyPair(rsa, name);
		}
		else if (algorithm.equals("ssh-dss"))
		{
			ElGamalKeyMaterial dsa = new ElGamalKeyMaterial();
			dsa.p = publicPart.readBytes();
			dsa.q = publicPart.readBytes();
			dsa.g = publicPart.readBytes();
			dsa.y = publicPart.readBytes();
			dsa.x = privatePart.readBytes();
			return new DsaKeyPair(dsa, name);
		}
		else if (algorithm.startsWith("ecdsa-sha2-"))
		{
			String curve = EcPointEncoder.curveName(publicPart.readString());
			return new EcKeyPair(curve, EcPointEncoder.decodePoint(publicPart.readBytes(), curve), new BigInteger(1, privatePart.readBytes()), name);
		}
		else if (algorithm.equals("ssh-ed25519"))
		{
			return new EdDsaKeyPair(3, publicPart.readBytes(), privatePart.readBytes(), bean.comment, name);
		}
		throw new CodedException(271, "Cannot open certificate store: key type " + algorithm + " is not supported.");
	}

	/**
	 * The public key of a JSON Web Key or PuTTY key as X.509 SubjectPublicKeyInfo.
	 */
	static byte[] getPublicKeyBytes(KeyBean bean)
	{
		return toKeyPair(bean, "").getPublicKey().getEncoded();
	}

	// Self-signed certificates.

	static Object encodeRsaKeyPair(RSAPrivateKey privateKey, RSAPublicKey publicKey)
	{
		return new KeyPair(publicKey, privateKey);
	}

	static Object encodeDsaKeyPair(DSAPrivateKey privateKey, DSAPublicKey publicKey)
	{
		return new KeyPair(publicKey, privateKey);
	}

	static Object encodeEcKeyPair(ECPrivateKey privateKey, ECPublicKey publicKey)
	{
		return new KeyPair(publicKey, privateKey);
	}

	static Object encodeEdDsaKeyPair(EdDsaPrivateKey privateKey, EdDsaPublicKey publicKey)
	{
		return new KeyPair(publicKey, privateKey);
	}

	/**
	 * A certificate for the key pair, valid for the days from the offset (in days from now), signed with the
	 * hash (SHA1, SHA256 ...) by the issuer's key, or by its own key when no issuer is given.
	 */
	static CertificateElement createSelfSigned(Object keyPair, String subject, int serialNumber, int offsetDays, int days,
		CertificateElement issuer, PrivateKey issuerKey, String hash) throws CryptoException
	{
		KeyPair pair = (KeyPair)keyPair;
		PrivateKey signingKey = issuerKey != null ? issuerKey : pair.getPrivate();
		try
		{
			signingKey = jdkPrivateKey(signingKey);
			String keyAlgorithm = signingKey.getAlgorithm();
			String hashName = hash.toUpperCase().replace("-", "");
			String signatureName;
			String signatureOid;
			boolean nullParameters = false;
			if (keyAlgorithm.equals("RSA"))
			{
				signatureName = hashName + "withRSA";
				signatureOid = hashName.equals("SHA1") ? "1.2.840.113549.1.1.5" : hashName.equals("SHA384") ? "1.2.840.113549.1.1.12"
					: hashName.equals("SHA512") ? "1.2.840.113549.1.1.13" : "1.2.840.113549.1.1.11";
				nullParameters = true;
			}
			else if (keyAlgorithm.equals("DSA"))
			{
				signatureName = hashName.equals("SHA1") ? "SHA1withDSA" : "SHA256withDSA";
				signatureOid = hashName.equals("SHA1") ? "1.2.840.10040.4.3" : "2.16.840.1.101.3.4.3.2";
			}
			else if (keyAlgorithm.equals("EC"))
			{
				signatureName = hashName + "withECDSA";
				signatureOid = hashName.equals("SHA1") ? "1.2.840.10045.4.1" : hashName.equals("SHA384") ? "1.2.840.10045.4.3.3"
					: hashName.equals("SHA512") ? "1.2.840.10045.4.3.4" : "1.2.840.10045.4.3.2";
			}
			else
			{
				signatureName = keyAlgorithm.equals("Ed448") ? "Ed448" : "Ed25519";
				signatureOid = keyAlgorithm.equals("Ed448") ? "1.3.101.113" : "1.3.101.112";
			}
			DerReader algorithm = new DerReader();
			algorithm.writeOid(signatureOid);
			if (nullParameters)
			{
				algorithm.write(new byte[] { 5, 0 });
			}
			algorithm.wrap(0x30);
			byte[] subjectName = new X500Principal(subject).getEncoded();
			byte[] issuerName = issuer == null ? subjectName : issuer.tbs.extraField.encode();
			SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			long start = System.currentTimeMillis() + offsetDays * 86400000L;
			DerReader validity = new DerReader();
			validity.write(DerReader.encodeElement(23, CodecUtil.getBytes(utc.format(new Date(start)))));
			validity.write(DerReader.encodeElement(23, CodecUtil.getBytes(utc.format(new Date(start + days * 86400000L)))));
			validity.wrap(0x30);
			DerReader tbs = new DerReader();
			tbs.write(DerReader.encodeElement(0xa0, DerReader.encodeElement(2, new byte[] { 2 })));
			tbs.writeInt(BigInteger.valueOf(serialNumber));
			tbs.write(algorithm.toByteArray());
			tbs.write(issuerName);
			tbs.write(validity.toByteArray());
			tbs.write(subjectName);
			tbs.write(jdkPublicKey(pair.getPublic()).getEncoded());
			tbs.wrap(0x30);
			Signature signature = Signature.getInstance(signatureName);
			signature.initSign(signingKey);
			signature.update(tbs.toByteArray());
			DerReader certificate = new DerReader();
			certificate.write(tbs.toByteArray());
			certificate.write(algorithm.toByteArray());
			certificate.writeBitString(signature.sign());
			certificate.wrap(0x30);
			CertificateElement element = new CertificateElement();
			element.decode(certificate.toByteArray());
			return element;
		}
		catch (CodedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CryptoException("Cannot create certificate: " + ex.getMessage(), ex);
		}
	}

	/**
	 * The key as a key of the runtime's providers.
	 */
	/**
	 * A new certificate with a new key pair of the public key algorithm (RSA, DSA, EC or ECDSA, EdDSA or
	 * Ed25519, Ed448) and length (an EC key is on P-256, P-384 or P-521 by its length, else P-256), signed
	 * by the issuer or by itself; see {@link #createSelfSigned}.
	 */
	static Certificate2 newCertificate(String subject, int serialNumber, int offsetDays, int days, PrivateKey issuerKey,
		byte[] issuerCertificate, int keyLength, String signatureAlgorithm, String publicKeyAlgorithm)
	{
		try
		{
			String algorithm = publicKeyAlgorithm == null ? "RSA" : publicKeyAlgorithm.toUpperCase();
			java.security.KeyPairGenerator generator;
			if (algorithm.startsWith("EC"))
			{
				generator = java.security.KeyPairGenerator.getInstance("EC");
				generator.initialize(keyLength == 384 || keyLength == 521 ? keyLength : 256);
			}
			else if (algorithm.startsWith("ED"))
			{
				generator = java.security.KeyPairGenerator.getInstance(algorithm.equals("ED448") || keyLength == 448 ? "Ed448" : "Ed25519");
			}
			else
			{
				generator = java.security.KeyPairGenerator.getInstance(algorithm.equals("DSA") ? "DSA" : "RSA");
				generator.initialize(keyLength);
			}
			KeyPair pair = generator.generateKeyPair();
			CertificateElement issuer = null;
			if (issuerKey != null)
			{
				issuer = new CertificateElement();
				issuer.decode(toDer(issuerCertificate));
			}
			String hash = CodecUtil.isNullOrEmpty(signatureAlgorithm) ? "SHA256" : signatureAlgorithm;
			CertificateElement certificate = createSelfSigned(pair, subject, serialNumber, offsetDays, days, issuer, issuerKey, hash);
			return new Certificate2(certificate.encode(), pair.getPrivate());
		}
		catch (CodedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 290, "Cannot create certificate: " + ex.getMessage());
		}
	}

	/**
	 * Makes a new certificate ({@link #newCertificate}) and adds it, with its key and the issuer's chain
	 * (the issuer's certificate, then the rest of the chain after it), to the store.
	 */
	static void addNewCertificate(CertificateSource store, String subject, int serialNumber, int validityOffset, int validityDays,
		PrivateKey issuerKey, byte[] issuerCertificate, Vector issuerChain, String keyPassword, int keyLength,
		String signatureAlgorithm, String publicKeyAlgorithm)
	{
		Certificate2 created = newCertificate(subject, serialNumber, validityOffset, validityDays, issuerKey, issuerCertificate,
			keyLength, signatureAlgorithm, publicKeyAlgorithm);
		Vector chain = new Vector();
		if (issuerKey != null)
		{
			chain.add(new Certificate2(issuerCertificate));
			for (int i = 1; issuerChain != null && i < issuerChain.size(); i++)
			{
				chain.add(issuerChain.get(i));
			}
		}
		store.setEntry(subject, 0, keyLength, 0, created, null, chain, keyPassword, 0, subject, "");
	}

	static PrivateKey jdkPrivateKey(PrivateKey key) throws Exception
	{
		if (key instanceof EdDsaPrivateKey)
		{
			String algorithm = ((EdDsaPrivateKey)key).getParams().getName();
			return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
		}
		return key;
	}

	static PublicKey jdkPublicKey(PublicKey key) throws Exception
	{
		if (key instanceof EdDsaPublicKey)
		{
			String algorithm = ((EdDsaPublicKey)key).getParams().getName();
			return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(key.getEncoded()));
		}
		return key;
	}

	// Certificate fields.

	static String nameType(String oid)
	{
		for (int i = 0; i < NAME_TYPES.length; i++)
		{
			if (NAME_TYPES[i][0].equals(oid))
			{
				return NAME_TYPES[i][1];
			}
		}
		return "OID." + oid;
	}

	/**
	 * The text of a directory string, IA5 or printable string value.
	 */
	private static String nameValue(AsnElement value)
	{
		switch (value.tag)
		{
			case 30:
				return CodecUtil.decodeString(value.value, "UTF-16BE");
			case 28:
				return CodecUtil.decodeString(value.value, "UTF-32BE");
			case 12:
				return CodecUtil.toText(value.value);
			default:
				return CodecUtil.toRawText(value.value);
		}
	}

	/**
	 * The name in the order of the certificate: "CN=name, O=organization", several values of one part
	 * joined with " + ", values with separators in quotes.
	 */
	static String nameToString(ByteSegment name)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < name.encoder.size(); i++)
		{
			SequenceEncoder rdn = (SequenceEncoder)name.encoder.get(i);
			for (int j = 0; j < rdn.size(); j++)
			{
				Asn1Rdn part = (Asn1Rdn)rdn.get(j);
				text.append(text.length() == 0 ? "" : j == 0 ? ", " : " + ");
				String value = nameValue(part.attributeValue);
				if (value.indexOf(',') >= 0 || value.indexOf('+') >= 0 || value.indexOf('=') >= 0 || value.indexOf('"') >= 0
					|| (value.length() > 0 && value.trim().length() != value.length()))
				{
					value = "\"" + value.replace("\"", "\"\"") + "\"";
				}
				text.append(nameType(part.type.oid)).append('=').append(value);
			}
		}
		return text.toString();
	}

	/**
	 * The name in RFC 2253 form when asked, else as {@link #nameToString}.
	 */
	static String formatName(ByteSegment name, boolean rfc)
	{
		if (!rfc)
		{
			return nameToString(name);
		}
		return new X500Principal(name.encode()).getName(X500Principal.RFC2253);
	}

	/**
	 * The name without spaces around its separators, to compare names written differently.
	 */
	static String normalizeName(String name)
	{
		StringBuffer normal = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c == '"')
			{
				quoted = !quoted;
			}
			if (!quoted && (c == ',' || c == '=' || c == '+'))
			{
				while (normal.length() > 0 && normal.charAt(normal.length() - 1) == ' ')
				{
					normal.setLength(normal.length() - 1);
				}
				normal.append(c);
				while (i + 1 < name.length() && name.charAt(i + 1) == ' ')
				{
					i++;
				}
			}
			else
			{
				normal.append(c);
			}
		}
		return normal.toString().trim();
	}

	/**
	 * The time of a UTCTime (tag 23) or GeneralizedTime (tag 24).
	 */
	static Date parseTime(int tag, byte[] value)
	{
		String text = CodecUtil.toRawText(value);
		try
		{
			String zone = "+0000";
			if (text.endsWith("Z"))
			{
				text = text.substring(0, text.length() - 1);
			}
			else if (text.length() > 5 && (text.charAt(text.length() - 5) == '+' || text.charAt(text.length() - 5) == '-'))
			{
				zone = text.substring(text.length() - 5);
				text = text.substring(0, text.length() - 5);
			}
			int dot = text.indexOf('.');
			if (dot > 0)
			{
				text = text.substring(0, dot);
			}
			String pattern = tag == 23 ? (text.length() == 10 ? "yyMMddHHmm" : "yyMMddHHmmss") : (text.length() == 12 ? "yyyyMMddHHmm" : "yyyyMMddHHmmss");
			SimpleDateFormat format = new SimpleDateFormat(pattern + "Z");
			if (tag == 23)
			{
				Date pivot = new SimpleDateFormat("yyyy").parse("1950");
				format.set2DigitYearStart(pivot);
			}
			return format.parse(text + zone);
		}
		catch (java.text.ParseException ex)
		{
			throw new CodedException(446, "Error decoding time " + CodecUtil.toRawText(value) + ".");
		}
	}

	/**
	 * The object identifiers of the critical extensions.
	 */
	static Vector listExtensions(ExtensionParser extensions)
	{
		Vector critical = new Vector();
		for (int i = 0; i < extensions.size(); i++)
		{
			if (extensions.isCritical(i))
			{
				critical.add(extensions.getOid(i));
			}
		}
		return critical;
	}

	/**
	 * The object identifier of the key algorithm.
	 */
	static String getKeyAlgorithm(PublicKeyInfoElement key)
	{
		return key.algorithm.id.oid;
	}

	/**
	 * RSA, DSA, ECC or EdDSA; the object identifier for other keys.
	 */
	static String getKeyAlgorithmName(PublicKeyInfoElement key)
	{
		String oid = key.algorithm.id.oid;
		if (oid.equals(RSA_OID))
		{
			return "RSA";
		}
		else if (oid.equals(DSA_OID))
		{
			return "DSA";
		}
		else if (oid.equals(EC_OID))
		{
			return "ECC";
		}
		else if (oid.equals("1.3.101.112") || oid.equals("1.3.101.113"))
		{
			return "EdDSA";
		}
		return oid;
	}

	static PublicKey getPublicKey(PublicKeyInfoElement key)
	{
		String name = getKeyAlgorithmName(key);
		String algorithm = name.equals("ECC") ? "EC" : name.equals("EdDSA") ? (key.algorithm.id.oid.equals("1.3.101.113") ? "Ed448" : "Ed25519") : name;
		try
		{
			return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(key.encode()));
		}
		catch (Exception ex)
		{
			throw new CodedException(ex, 271, "Unsupported public key: " + ex.getMessage());
		}
	}

	/**
	 * The size of the key in bits.
	 */
	static int getKeySize(PublicKeyInfoElement key)
	{
		PublicKey publicKey = getPublicKey(key);
		if (publicKey instanceof RSAKey)
		{
			return ((RSAKey)publicKey).getModulus().bitLength();
		}
		else if (publicKey instanceof DSAKey)
		{
			return ((DSAKey)publicKey).getParams().getP().bitLength();
		}
		else if (publicKey instanceof ECKey)
		{
			return ((ECKey)publicKey).getParams().getCurve().getField().getFieldSize();
		}
		return key.algorithm.id.oid.equals("1.3.101.113") ? 456 : 256;
	}

	/**
	 * Whether two serial numbers, read as unsigned, are equal; leading zero bytes do not count.
	 */
	static boolean serialEquals(byte[] a, byte[] b)
	{
		return new BigInteger(1, a).equals(new BigInteger(1, b));
	}

	static String getSignatureAlgorithmName(String oid)
	{
		for (int i = 0; i < SIGNATURE_NAMES.length; i++)
		{
			if (SIGNATURE_NAMES[i][0].equals(oid))
			{
				return SIGNATURE_NAMES[i][1];
			}
		}
		return oid;
	}

	/**
	 * The hash (MD5, SHA1, SHA256) of the data in lower-case hex.
	 */
	static String thumbprint(String algorithm, byte[] data)
	{
		try
		{
			String name = algorithm.toUpperCase().startsWith("SHA") && !algorithm.contains("-") ? "SHA-" + algorithm.substring(3) : algorithm;
			return CodecUtil.encode(MessageDigest.getInstance(name).digest(data), 0, MessageDigest.getInstance(name).getDigestLength()).toLowerCase();
		}
		catch (Exception ex)
		{
			throw new CodedException(ex);
		}
	}

	/**
	 * Whether the issuer's key signed the certificate.
	 */
	static boolean verify(CertificateElement certificate, Certificate2 issuer) throws CryptoException
	{
		X509Certificate signed = toX509Certificate(certificate.encode());
		X509Certificate signer = toX509Certificate(issuer.getEncoded());
		try
		{
			signed.verify(signer.getPublicKey());
			return true;
		}
		catch (java.security.SignatureException ex)
		{
			return false;
		}
		catch (java.security.InvalidKeyException ex)
		{
			return false;
		}
		catch (Exception ex)
		{
			throw new CryptoException(ex.getMessage(), ex);
		}
	}

	/**
	 * The certificate, DER or PEM, as a certificate of the runtime.
	 */
	static X509Certificate toX509Certificate(byte[] encoded)
	{
		try
		{
			return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(encoded));
		}
		catch (Exception ex)
		{
			throw new CodedException(ex, 271, "Invalid certificate: " + ex.getMessage());
		}
	}
}
