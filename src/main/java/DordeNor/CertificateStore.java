/*
 * Loads keys and certificates from one of several encodings, chosen by an integer store type, and
 * answers lookups over them. load records its inputs and runs loadStore, which decodes PEM blocks,
 * single certificates, SSH2 public keys, XML key values or bean-read key files into the entries
 * vector and the single key field. A private key that arrives without a certificate is wrapped in
 * a generated self-signed certificate. Lookups scan entries by alias, issuer and serial, or SHA-1
 * thumbprint; findCertificate also records the encoding that getX509Certificate later returns, so
 * call order matters. Static helpers read and write OpenSSH key files using a bcrypt-based key
 * derivation, and decode PKCS#8 and public key structures.
 */
package DordeNor;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECPoint;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Holds at most one key pair plus any number of certificate entries; loadStore fills the key field
 * and the entries, and every lookup method reads them.
 */
public class CertificateStore extends BaseStore implements CertificateSource
{
    /**
     * Most recently decoded key; each key found while loading replaces the previous one, and it
     * stays null for certificate-only data.
     */
    protected KeyPairHolder key = null;
    /**
     * Passed as the alias or comment argument wherever the key decoders and toKeyPair take one.
     */
    protected String password = "";
    /**
     * CertificateEntry objects in load order; loading appends and never clears, so repeated load
     * calls accumulate entries.
     */
    protected Vector entries = new Vector();

    /**
     * Set by findCertificate to the subject of the matched certificate.
     */
    protected String alias = "";
    protected int type = 0;
    /**
     * Copy of the raw bytes last given to load.
     */
    protected byte[] data = CertificateStore.EMPTY_BYTES;
    /**
     * Key passphrase from load; it decides whether an unlabelled PEM key is treated as private and
     * is used to decrypt encrypted keys.
     */
    protected String passphrase = "";
    /**
     * Public key bytes, PEM or raw; when non-empty, findCertificate describes this key instead of
     * any matched certificate.
     */
    protected byte[] publicKeyData = CertificateStore.EMPTY_BYTES;
    /**
     * Encoding of the last CertificateInfo built by findCertificate, read back by
     * getX509Certificate.
     */
    protected byte[] certificateData = CertificateStore.EMPTY_BYTES;
    /**
     * Replaced by the key bean's attributes when store type 18 or 19 is loaded.
     */
    protected Hashtable attributes = new Hashtable();

    
    protected CertificateStore()
    {
        // Passes a fresh Object to the base class; protected, so instances come from subclasses or
        // from the same package.
        super(new Object());
    }

    /**
     * Sets passphrase and type before decoding because loadStore reads this.passphrase; loadStore
     * receives the caller's array, not the copy kept in data, and throws CodedException 271 for
     * data it cannot read.
     */
    public void load(
		int storeType,
		byte[] storeData,
		String keyPass)
    {
		this.passphrase = keyPass;
		this.type = storeType;
		this.data = CodecUtil.copy(storeData);
		loadStore(storeType, storeData);
    }

	public void close()
	{
	}

	/**
	 * PEM blocks are tried first for every type, and only when none is found does the type choose
	 * a specific decoder; unknown types throw 271. Afterwards, if this load added no certificate
	 * but did produce a private key, that key is wrapped in a generated certificate.
	 */
	private void loadStore(
		int storeType,
		byte[] storeData)
	{
		// Text form used for pattern matching; for the types listed below it is replaced by the
		// decoded form.
		String decoded = CodecUtil.toText(storeData);

		// Some formats need decoding first.
		if (storeType == 6
			|| storeType == 8
			|| storeType == 13
			|| storeType == 14
			|| storeType == 16
			|| storeType == 18)
		{
			// For these types the input is itself an encoded string; storeData is replaced here,
			// so the single-certificate and SSH2 branches later work on the decoded bytes.
			storeData = CertificateCodec.decodeString(decoded);
			decoded = CodecUtil.toAsciiText(storeData);
		}

		// Safe check.
		if (CodecUtil.isNullOrEmpty(decoded))
		{
			return;
		}

		// Entry count before this load, compared at the end to see whether any certificate was
		// added.
		int oldEntries = this.entries.size();

		// PEM.
		PemBlockReader reader = CertificateCodec.pemPattern.match(decoded);

		// When at least one PEM block matches, the do-while handles each block in turn and none of
		// the type-specific branches below run.
		if (reader.found())
		{
			do
			{
				String content64, method, keyType, headers;
				String label, resource;

				// Group 0 is the whole block, kept as public key data; group 9 is the base64 body
				// handed to the decoders.
				resource = reader.group(0);
				label = reader.group(3);
				method = reader.group(5);
				keyType = reader.group(7);
				headers = reader.group(8);
				content64 = reader.group(9);
				
				// A block without a label cannot be identified from its armour, so the store type
				// decides: types 6 to 9 reject it, and SSH2 types 10 and 13 build the method from
				// group 7. For example, group 7 PUBLIC with type 10 gives method SSH2 PUBLIC. The
				// passphrase then sets the key type to PRIVATE when non-empty, otherwise PUBLIC.
				if (label == null || label.length() == 0)
				{
					switch (storeType)
					{
						case 6:
						case 7:
						case 8:
						case 9:
							throw new CodedException(271, "Cannot open certificate store: public key encoding method is unknown.");

						// SSH2
						case 10:
						case 13:
							method = "SSH2 " + keyType;
							break;

						default:
							break;
					}

					if (this.passphrase != null && this.passphrase.length() > 0)
					{
						keyType = "PRIVATE";
					}
					else
					{
						keyType = "PUBLIC";
					}
				}

				// Certificate. Collect.
				if (label != null && label.equalsIgnoreCase("CERTIFICATE"))
				{
					CertificateEntry entry = new CertificateEntry();
					entry.certificate = parseCertificate(CertificateCodec.toDer(CodecUtil.getBytes(content64)));
					entry.alias = getSubject(entry.certificate);
					this.entries.add(entry);
				}
				// Key. Parse.
				else
				{
					// Public.
					if (CodecUtil.equalsIgnoreCase(keyType, "PUBLIC"))
					{
						// Only public keys keep the whole PEM block, which findCertificate
						// re-parses for thumbprints. Every non-certificate block is then decoded
						// and overwrites this.key, so with several key blocks the last one wins.
						this.publicKeyData = CodecUtil.getBytes(resource);
					}
					// Assign to field.
					this.key = parseKey(content64,
						this.passphrase,
						headers,
						keyType,
						method,
						this.password);
				}

			}
			while (reader.next());
		}

		// Single encoded certificate.
		else if (storeType == 8
			|| storeType == 9)
		{
			// Types 8 and 9 without PEM armour hold one certificate; a decoding failure is
			// rethrown as 271 with the cause attached.
			try
			{
				CertificateEntry entry = new CertificateEntry();
				entry.certificate = parseCertificate(CertificateCodec.toDer(storeData));
				entry.alias = getSubject(entry.certificate);
				this.entries.add(entry);
			}
			catch (CodedException ex)
			{
				throw new CodedException(ex, 271, "Invalid certificate.");
			}
		}

		// SSH2.
		else if (storeType == 13
			|| storeType == 10)
		{
			// Matches the SSH2 public key file text, whose group 6 is the base64 key blob; without
			// a match, storeData is used as it stands.
			PemBlockReader sshReader = CertificateCodec.ssh2Pattern.match(decoded);

			if (sshReader.found())
			{
				storeData = CodecUtil.decodeBase64(sshReader.group(6));
			}

			// The key blob is both kept as public key data and decoded as an SSH2 public key, with
			// an empty passphrase and no headers.
			this.publicKeyData = storeData;
			this.key = decodePemKey(storeData, "", "", "PUBLIC", "SSH2 PUBLIC", this.password);
		}

		else if (storeType == 14
			|| storeType == 15)
		{
			// Types 14 and 15: readEncryptedKey fills the bean from the text using the passphrase,
			// and toKeyPair builds the key from it.
			KeyBean bean = new KeyBean();
			CertificateCodec.readEncryptedKey(bean, decoded, this.passphrase);
			this.key = CertificateCodec.toKeyPair(bean, this.password);
		}

		// XML.
		else if (storeType == 16
			|| storeType == 17)
		{
			// Quick text check before parsing: the XML must mention at least one of the three
			// recognised element names.
			if (decoded.indexOf("DSAKeyValue") < 0
				&& decoded.indexOf("RSAKeyValue") < 0
				&& decoded.indexOf("X509Data") < 0)
			{
				throw new CodedException(271, "Cannot open certificate store: XML encoding method is unknown.");
			}
			
			// Whitespace stripping keeps indentation out of element text before that text is
			// base64-decoded.
			XmlParser parser = new XmlParser(null, new Object());
			parser.setStripWhitespace(true);
			try
			{
				parser.parse(decoded);
			}
			catch (ServiceException ex)
			{
				// Parser failures become CodedException 271, with the parser's message appended.
				throw new CodedException(ex, 271, "Cannot open certificate store: " + ex.getMessage());
			}
			
			Vector keys = new Vector();

			// Certificates go straight into entries; keys go into a local list.
			collectXmlKeys(parser.root, this.password, this.entries, keys);

			// Nothing found
			if (this.entries.size() <= 0 && keys.size() <= 0)
			{
				throw new CodedException(271, "Cannot open certificate store: XML encoding method is unknown.");
			}

			// At least one key found.
			if (keys.size() > 0)
			{
				// Only the first key in document order is kept; any later keys are discarded.
				this.key = (KeyPairHolder)keys.get(0);
			}
		}

		else if (storeType == 19
			|| storeType == 18)
		{
			KeyBean bean = new KeyBean();
			CertificateCodec.readKey(bean, decoded);
			// Types 18 and 19: the bean's attributes become this store's attributes, and a
			// public-only bean also yields PEM public key data labelled PUBLIC KEY.
			this.attributes = bean.attributes;

			if (!bean.isPrivate())
			{
				this.publicKeyData = CodecUtil.wrapPem(CodecUtil.encodeBytes(CertificateCodec.getPublicKeyBytes(bean)), "PUBLIC KEY");
			}

			this.key = CertificateCodec.toKeyPair(bean, this.password);
		}

		// Certificate.
		else if (storeType == 7
			|| storeType == 6)
		{
			try
			{
				// Types 6 and 7 hold one certificate; unlike the 8 and 9 branch, the rethrown 271
				// does not carry the cause.
				CertificateEntry entry = new CertificateEntry();
				entry.certificate = parseCertificate(CertificateCodec.toDer(storeData));
				entry.alias = getSubject(entry.certificate);
				this.entries.add(entry);
			}
			catch (CodedException ex)
			{
				throw new CodedException(271, "Cannot open certificate store: could not read store data.");
			}
		}

		else
		{
			// Any other type is rejected, but only after no PEM block matched.
			throw new CodedException(271, "Cannot open certificate store: could not read store data.");
		}


		// No certificates
		// Private key(s). Convert & Add.
		if (this.entries.size() == oldEntries)
		{
			if (this.key != null && this.key.getPrivateKey() != null)
			{
				CertificateEntry entry = new CertificateEntry();
				entry.certificate = encodeKey(this.key);
				CodecUtil.encodeBytes(encodeCertificate(entry.certificate));
				entry.alias = getSubject(entry.certificate);
				entry.generated = true;
				this.entries.add(entry);
			}
		}
	}

	// Wraps the key pair in a self-signed certificate.
	private static CertificateHolder encodeKey(KeyPairHolder holder)
	{
		CertificateHolder entry = new CertificateHolder();

		Object derKey = null;
		// Key type codes 1 to 4 select the RSA, DSA, EC or EdDSA casts and the matching DER
		// encoder; any other code throws before a certificate is created.
		if (holder.getKeyType() == 2)
		{
			derKey = CertificateCodec.encodeDsaKeyPair(
				(DSAPrivateKey)holder.getPrivateKey(),
				(DSAPublicKey)holder.getPublicKey());
		}
		else if (holder.getKeyType() == 3)
		{
			derKey = CertificateCodec.encodeEcKeyPair(
				(ECPrivateKey)holder.getPrivateKey(),
				(ECPublicKey)holder.getPublicKey());
		}
		else if (holder.getKeyType() == 1)
		{
			derKey = CertificateCodec.encodeRsaKeyPair(
				(RSAPrivateKey)holder.getPrivateKey(),
				(RSAPublicKey)holder.getPublicKey());
		}
		else if (holder.getKeyType() == 4)
		{
			derKey = CertificateCodec.encodeEdDsaKeyPair((EdDsaPrivateKey)holder.getPrivateKey(),
				(EdDsaPublicKey)holder.getPublicKey());
		}
		else
		{
			throw new CodedException("Unsupported key algorithm.");
		}

		try
		{
			// The subject is CN=pem_key_ followed by CodecUtil.uniqueId(), so generated aliases
			// differ as far as uniqueId returns different values; a CryptoException here is
			// wrapped in CodedException.
			entry.certificate = CertificateCodec.createSelfSigned(
				derKey,
				"CN=pem_key_" + CodecUtil.uniqueId(),
				1, 0, 365,
				null, null, "SHA1");
		}
		catch (CryptoException ex)
		{
			throw new CodedException(ex);
		}

		return entry;
	}

	/**
	 * Decodes DER bytes into a new holder; decode errors propagate from CertificateHolder.decode.
	 */
	private static CertificateHolder parseCertificate(byte[] derEncoded)
	{
		CertificateHolder entry = new CertificateHolder();
		entry.decode(derEncoded);
		return entry;
	}
	
	/**
	 * Depth-first walk. X509Data, RSAKeyValue and DSAKeyValue nodes are consumed without
	 * descending further, and any other node's children are visited in order. A missing child
	 * element leaves its material field unset, and unrecognised children are ignored.
	 */
	private static void collectXmlKeys(OperationNode parsed, String password, Vector certificates, Vector keys)
	{
		if (parsed == null)
		{
			return;
		}
		
		if (parsed.hasName("X509Data"))
		{
			// Only the first X509Certificate child is used; its text is base64 DER.
			OperationNode xmlCert = parsed.findChild("X509Certificate");
			if (xmlCert != null)
			{
				CertificateEntry cert = new CertificateEntry();
				cert.certificate = parseCertificate(CodecUtil.decodeBase64(xmlCert.getText()));
				cert.alias = getSubject(cert.certificate);
				certificates.add(cert);
			}
		}
		else if (parsed.hasName("RSAKeyValue"))
		{
			// Child element names are mapped onto the RSA material fields, each value
			// base64-decoded; the filled material is wrapped as an RsaKeyPair.
			RsaKeyMaterial rsa = new RsaKeyMaterial();

			for (int nodeIndex = 0; nodeIndex < parsed.getChildCount(); nodeIndex++)
			{
				OperationNode keyNode = parsed.getChild(nodeIndex);
				if (keyNode.hasName("Modulus"))
				{
					rsa.modulus = CodecUtil.decodeBase64(keyNode.getText());
				}
				else if (keyNode.hasName("Exponent"))
				{
					rsa.exponent = CodecUtil.decodeBase64(keyNode.getText());
				}
				else if (keyNode.hasName("D"))
				{
					rsa.privateExponent = CodecUtil.decodeBase64(keyNode.getText());
				}
				else if (keyNode.hasName("P"))
				{
					rsa.p = CodecUtil.decodeBase64(keyNode.getText());
				}
				else if (keyNode.hasName("Q"))
				{
					rsa.q = CodecUtil.decodeBase64(keyNode.getText());
				}
				else if (keyNode.hasName("InverseQ"))
				{
					rsa.inverseQ = CodecUtil.decodeBase64(keyNode.getText());
				}
			}

			keys.add(new RsaKeyPair(rsa, password));
		}
		else if (parsed.hasName("DSAKeyValue"))
		{
			// DSAKeyValue values go into an ElGamalKeyMaterial, filled from the P, Q, G, Y and X
			// children and wrapped as a DsaKeyPair.
			ElGamalKeyMaterial dsa = new ElGamalKeyMaterial();

			for (int nodeIndex = 0; nodeIndex < parsed.getChildCount(); nodeIndex++)
			{
				OperationNode keyNode = parsed.getChild(nodeIndex);
				if (keyNode.hasName("P"))
				{
					dsa.p = CodecUtil.decodeBase64(keyNode.getText());
				}
				else if (keyNode.hasName("Q"))
				{
					dsa.q = CodecUtil.decodeBase64(keyNode.getText());
				}
				else if (keyNode.hasName("G"))
				{
					dsa.g = CodecUtil.decodeBase64(keyNode.getText());
				}
				else if (keyNode.hasName("Y"))
				{
					dsa.y = CodecUtil.decodeBase64(keyNode.getText());
				}
				else if (keyNode.hasName("X"))
				{
					dsa.x = CodecUtil.decodeBase64(keyNode.getText());
				}
			}

			keys.add(new DsaKeyPair(dsa, password));
		}
		else
		{
			for (int nodeIndex = 0; nodeIndex < parsed.getChildCount(); nodeIndex++)
			{
				// Recurse
				collectXmlKeys(parsed.getChild(nodeIndex), password, certificates, keys);
			}
		}
	}

	/**
	 * Converts the base64 text to bytes and defers to decodePemKey, which converts them to DER.
	 */
	private static KeyPairHolder parseKey(String data64, String password, String headers, String keyType, String method, String keyAlias)
	{
		return decodePemKey(CodecUtil.getBytes(data64), password, headers, keyType, method, keyAlias);
	}

	/**
	 * First scans the PEM headers for DEK-Info, then picks a decoder from method in this order:
	 * SSH2 encrypted private, SSH2 public, private keys (PKCS#8, OpenSSH, then legacy RSA, DSA or
	 * EC), and finally public keys. method must be non-null. If no branch builds a key,
	 * CodedException 271 is thrown.
	 */
	private static KeyPairHolder decodePemKey(
		byte[] data,
		String password,
		String headers,
		String keyType,
		String method,
		String keyAlias)
	{
		String dekAlgorithm = null;
		byte[] dekSalt = null;
		// Only key type PRIVATE, in any case, routes to the private decoders; anything else,
		// including null, is treated as public.
		boolean isPrivate = keyType != null && keyType.equalsIgnoreCase("PRIVATE");


		KeyPairHolder key = null;

		if (headers != null && headers.length() > 0)
		{
			int position = 0;

			// Each header has the form Name: value up to a line break; the loop runs while another
			// colon lies past the current position.
			while (headers.indexOf(':', position) > 0)
			{
				String headerKey = "";
				String headerValue = ""; 

				while (headers.charAt(position) != ':')
				{
					headerKey = headerKey + headers.charAt(position);
					position++;
				}
				
				// Skips the colons and spaces that separate name and value.
				while (headers.charAt(position) == ':'
					|| headers.charAt(position) == ' ')
				{
					position++;
				}

				while (headers.charAt(position) != '\r'
					&& headers.charAt(position) != '\n')
				{
					// Line continuation.
					if (headers.charAt(position) == '\\'
						&& headers.length() > position + 1
						&& (headers.charAt(position + 1) == '\n'
						|| headers.charAt(position + 1) == '\r'))
					{
						// A backslash followed by CR or LF jumps past the next LF, so the value
						// continues with the first character of the following line.
						while (headers.charAt(position) != '\n')
						{
							position++;
						}
						position++;
					}

					headerValue = headerValue + headers.charAt(position);
					position++;
				}

				// Advances to the next LF and then past it, ready for the next header name.
				while (headers.charAt(position) == ' '
					|| headers.charAt(position) == '\r'
					|| headers.charAt(position) != '\n')
				{
					position++;
				}
				position++;

				headerKey = headerKey.trim();
				headerValue = headerValue.trim();

				// For DEK-Info the part before the comma is kept as the algorithm, and the hex
				// part is decoded into dekSalt; DEK-Info: DES-EDE3-CBC,0011 gives algorithm
				// DES-EDE3-CBC and salt bytes 00 11. Other headers are parsed and dropped.
				if (headerKey.equalsIgnoreCase("DEK-Info"))
				{
					String[] parts = CodecUtil.split(headerValue, ",", true);
					dekAlgorithm = parts[0];
					dekSalt = CodecUtil.decodeHex(CodecUtil.getBytes(parts[1]));
				}
			}
		}

		// The decoders below expect DER, so the input is converted once here for every branch.
		data = CertificateCodec.toDer(data);
		if (method.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE"))
		{
			// SSH2 encrypted keys are read in this order: a magic int, an int that is read and
			// ignored, an identifier string, a cipher string and the encrypted blob, which is
			// decrypted with the password.
			SshBuffer buffer = new SshBuffer(data);
			// Magic.
			if (buffer.readInt() != 1064303083)  // 0x3F6FF9EB
			{
				String errMsg = "Cannot open certificate store: invalid header in \""
							  + method + "\" data.";
				throw new CodedException(271, errMsg);
			}
			buffer.readInt();
			String oid = buffer.readString();
			String encryptData = buffer.readString();
			byte[] heliodData = buffer.readBytes();

			// Decrypt data.
			data = CertificateCodec.decryptPem(heliodData, password, encryptData, null, true);
			
			// Build key.
			oid = oid.toLowerCase();
			// The identifier is lower-cased and matched by prefix; no match leaves key null, which
			// ends in the 271 error below.
			if (oid.startsWith("if-modn{sign{rsa"))
			{
				key = new SshComRsaKey(data, keyAlias);
			}
			else if (oid.startsWith("dl-modp{sign{dsa"))
			{
				key = new SshComDsaKey(data, keyAlias);
			}
			else if (oid.startsWith("ec-modp"))
			{
				key = new SshComEcKey(data, keyAlias);
			}
		}
		else if (method.equalsIgnoreCase("SSH2 PUBLIC"))
		{
			String algorithm;

			SshBuffer buffer = new SshBuffer(data);
			
			// A blob too short to hold the algorithm name becomes a 271 error suggesting the PEM
			// encoding is bad.
			try
			{
				algorithm = buffer.readString();				
			}
			catch (CodedException ex)
			{
				throw new CodedException(ex, 271,
					"Cannot open certificate store: unknown key structure. " +
					"Please verify that the PEM data is correctly encoded.");
			}

			// ssh-rsa
			if (algorithm.equalsIgnoreCase("ssh-rsa"))
			{
				key = new SshRsaPublicKey(buffer, keyAlias);
			}
			// ssh-dss
			else if (algorithm.equalsIgnoreCase("ssh-dss"))
			{
				key = new SshDssPublicKey(buffer, keyAlias);
			}
			// ecdsa-sha2-*
			else if (algorithm.startsWith("ecdsa-sha2-"))
			{
				key = new SshEcdsaPublicKey(buffer, keyAlias);
			}
			// ssh-ed25519
			else if (algorithm.equalsIgnoreCase("ssh-ed25519"))
			{
				key = new SshEd25519PublicKey(buffer, keyAlias);
			}
			else
			{
				throw new CodedException(271,
					"Cannot open certificate store: unrecognized SSH public key algorithm.");
			}
		}
		else if (isPrivate)
		{
			// PKCS#8.
			if (dekAlgorithm == null && dekSalt == null
				&& (method.equalsIgnoreCase("ENCRYPTED PRIVATE")
					|| method.equalsIgnoreCase("PRIVATE")))
			{
				// Used only when there are no DEK-Info headers. The third argument is true for
				// ENCRYPTED PRIVATE, which makes decodePkcs8Key unwrap the encrypted envelope with
				// the password; the second is false because data is already DER.
				key = decodePkcs8Key(data,
					false, 
					method.equalsIgnoreCase("ENCRYPTED PRIVATE"),
					password,
					keyAlias);
			}
			
			// OpenSSH.
			else if (method.equalsIgnoreCase("OPENSSH PRIVATE"))
			{
				// OpenSSH keys carry their own encryption settings, so the password goes straight
				// to the OpenSSH decoder.
				key = decodeOpenSshKey(data, password, keyAlias);
			}
			
			// Legacy.
			else
			{
				// Decrypt method.
				data = CertificateCodec.decryptPem(data, password, dekAlgorithm, dekSalt, false);

				// decryptPem above receives the DEK-Info algorithm and salt, which are both null
				// when that header is absent; the method name then picks the key structure.
				if (method.equalsIgnoreCase("RSA PRIVATE"))
				{
					key = new RsaPrivateKeyHolder(data, keyAlias);
				}
				else if (method.equalsIgnoreCase("DSA PRIVATE"))
				{
					key = new DsaPrivateKey(data, keyAlias);
				}
				else if (method.equalsIgnoreCase("EC PRIVATE"))
				{
					key = new EcPrivateKeyHolder(data, keyAlias);
				}
			}
		}
		else
		{
			// Public keys are picked by method; plain PUBLIC defers to decodePublicKey, which
			// reads the algorithm OID from the DER itself.
			if (method.equalsIgnoreCase("RSA PUBLIC"))
			{
				key = new RsaPrivateKeyDecoder(data, keyAlias);
			}
			else if (method.equalsIgnoreCase("DSA PUBLIC"))
			{
				key = new DsaPublicKeyHolder(data, keyAlias);
			}
			else if (method.equalsIgnoreCase("EC PUBLIC"))
			{
				key = new EcPublicKeyHolder(data, keyAlias);
			}
			else if (method.equalsIgnoreCase("PUBLIC"))
			{
				// Let's see what we have there.
				key = decodePublicKey(data, keyAlias);
			}
		}

		// Still null?
		if (key == null)
		{
			throw new CodedException(271,
				"Cannot open certificate store: the private key format is unknown.");
		}

		return key;
	}

	/**
	 * Returns the table itself; it stays empty unless store type 18 or 19 was loaded.
	 */
	public Hashtable getAttributes()
	{
		return this.attributes;
	}

	/**
	 * Produces 48 bytes with the bcrypt_pbkdf construction over SHA-512. The first keyBytes.length
	 * bytes go to keyBytes and bytes from offset 32 go to ivBytes, so keyBytes may hold at most 48
	 * and ivBytes at most 16. Any algorithm other than bcrypt leaves both arrays untouched.
	 */
	static void deriveBcryptKey(String password, String algorithm, byte[] salt, int rounds, byte[] keyBytes, byte[] ivBytes)
		throws CryptoException
	{
		// Checked before the algorithm name, so when fipsMode is set even kdf none is refused.
		if (fipsMode)
		{
			throw new CryptoException("OpenSSH formatted keys are not supported in FIPS compliance mode.");
		}

		// bcrypt
		if (CodecUtil.equalsIgnoreCase(algorithm, "bcrypt"))
		{
			// 48 bytes of output: 32 bytes key followed by 16 bytes IV.
			byte[] bcKeyAndIV = new byte[48];
			byte[] blocks = new byte[32];
			byte[] keyBuf = new byte[32];
	
			int outlen = 48;
			// stride spreads each 32-byte block across the output. For 48 bytes, stride = (48 +
			// 31) / 32 = 2 and stridedLen = (48 + 1) / 2 = 24, so block 1 fills indexes 0, 2, ...,
			// 46 and block 2 fills 1, 3, ..., 47.
			int stride = (outlen + blocks.length - 1) / blocks.length;
			int stridedLen = (outlen + stride - 1) / stride;
			int totalLen = outlen;
	
			// Hash the password.
			SecureContext bcHash = ByteUtil.forName("sha512");
			bcHash.reset();
			byte[] passText = CodecUtil.getBytes(password);
			
			bcHash.update(
				passText,
				0,
				passText.length);
			// The password hash is computed once and reused for every block and round.
			byte[] passChecksum = ByteUtil.finish(bcHash);
	
			// Salt followed by a big-endian block counter.
			byte[] z = new byte[salt.length + 4];
			
			ArrayUtil.copy(salt, 0, z, 0, salt.length);
			
			int n = 1;
			while (outlen > 0)
			{
				// Counter n is written big-endian after the salt; n = 1 gives the bytes 00 00 00
				// 01.
				z[salt.length + 0] = (byte)((n & (int)0xff000000L) >> 24);
				z[salt.length + 1] = (byte)((n & (int)0x00ff0000L) >> 16);
				z[salt.length + 2] = (byte)((n & (int)0x0000ff00L) >> 8);
				z[salt.length + 3] = (byte)(n & (int)0x000000ffL);
				
				bcHash.reset();
				bcHash.update(
					z,
					0,
					z.length);
				byte[] saltChecksum = ByteUtil.finish(bcHash);
	
				// The first round hashes the salted counter; blocks holds the running XOR result
				// and keyBuf the latest round output.
				BcryptHash.hash(passChecksum, saltChecksum, blocks);
				System.arraycopy(blocks, 0, keyBuf, 0, keyBuf.length);
				
				// Each further round hashes the previous round output and XORs the result in;
				// rounds of 0 or 1 leave only the first round.
				for (int i = 1; i < rounds; i++)
				{
					bcHash.reset();
					bcHash.update(
						keyBuf,
						0,
						keyBuf.length);
					BcryptHash.hash(passChecksum, ByteUtil.finish(bcHash), keyBuf);
					
					for (int j = 0; j < 32; j++)
					{
						blocks[j] ^= keyBuf[j];
					}
				}
	
				// consumed starts as the full stride count and shrinks only if an index would run
				// past the 48-byte end, so outlen reaches zero and the loop ends.
				int consumed = stridedLen;
				stridedLen = (stridedLen > outlen ? outlen : stridedLen);

				for (int i = 0; i < stridedLen; i++)
				{
					// Byte i of block n lands at i * stride + n - 1; byte 3 of block 2 goes to 3 *
					// 2 + 1 = 7.
					int k = (i * stride) + (n - 1);

					if (k >= totalLen)
					{
						consumed = i;
						break;
					}
					bcKeyAndIV[k] = blocks[i];
				}
				
				outlen -= consumed;
				n++;
			}
	
			// keyBytes takes the leading bytes and ivBytes the bytes from offset 32, matching the
			// 32-byte key and 16-byte IV arrays the callers pass.
			System.arraycopy(bcKeyAndIV, 0, keyBytes, 0, keyBytes.length);
			System.arraycopy(bcKeyAndIV, 32, ivBytes, 0, ivBytes.length);
		}
	}

	/**
	 * Reads the openssh-key-v1 layout: magic, cipher and KDF names, KDF options, key count, the
	 * public key, then the private section, which may be encrypted. Its fields build an RSA, DSA,
	 * ECDSA or EdDSA key pair, and only one key is read. CryptoException and other failures become
	 * CodedException 271, while CodedException passes through unchanged.
	 */
	private static KeyPairHolder decodeOpenSshKey(byte[] value, String password, String comment)
	{
		KeyPairHolder kp = null;

		try
		{
			String keyFormat;
			byte[] encryptKeyMaterial = new byte[0];
			byte[] cipherKey = new byte[32];
			byte[] iv = new byte[16];
			int rounds = 0;

			// Read buffer.
			SshBuffer reader = new SshBuffer(value);
	
			// Magic
			String magic = reader.readCString();
			// The magic is a NUL-terminated string, compared ignoring case.
			if (!magic.equalsIgnoreCase("openssh-key-v1"))
			{
				throw new CodedException("Error decoding MAGIC.");
			}
			// CIPHER NAME
			String cipherName = reader.readString();
	
			// KDF NAME
			String kdfName = reader.readString();
			
			// KDF OPTIONS
			if (kdfName.equalsIgnoreCase("none"))
			{
				// kdf none still has an options field, an empty string that is skipped.
				reader.readString();
			}
			else
			{
				// KDF Options Length
				reader.readInt();
				// Salt
				encryptKeyMaterial = reader.readBytes();
				// For other KDFs the options are a length, a salt string and a round count; the
				// length is read and not used.
				rounds = reader.readInt();
			}
			// KEYCNT
			reader.readInt();
	
			// PUBKEYLEN
			reader.readInt();
	
			// Runs before it is known whether decryption is needed; it writes nothing for kdf
			// none, but throws when fipsMode is set even for unencrypted keys.
			deriveBcryptKey(
				password,
				kdfName,
				encryptKeyMaterial, rounds,
				cipherKey,
				iv);
	
			// Public key.
			keyFormat = reader.readString();
			// The public key copy is skipped field by field according to its type, so the reader
			// reaches the private length; an unknown type skips nothing.
			if (keyFormat.equalsIgnoreCase("ssh-rsa"))
			{
				reader.readBytes();
				reader.readBytes();
			}
			else if (keyFormat.equalsIgnoreCase("ssh-dss"))
			{
				reader.readBytes();
				reader.readBytes();
				reader.readBytes();
				reader.readBytes();
			}
			else if (keyFormat.startsWith("ecdsa-sha2-"))
			{
				// Curve
				reader.readString();
				// Q
				reader.readBytes();
			}
			else if (keyFormat.equalsIgnoreCase("ssh-ed25519")
				|| keyFormat.equalsIgnoreCase("ssh-ed448"))
			{
				// PUB_A
				reader.readBytes();
			}
	
			// PRIVLEN
			int privLen = reader.readInt();
	
			// CIPHER
			if (CodecUtil.equalsIgnoreCase(kdfName, "bcrypt"))
			{
				// Decryption runs only for bcrypt. aes256-ctr goes through the JDK Cipher, and any
				// other cipher name through the AES block cipher set up here.
				BlockCipher cipher = null;
				try
				{
					cipher = ByteUtil.create("aes");
				}
				catch (Exception ex)
				{
					throw new CodedException(271, CodedException.messageOf(ex));
				}
				ByteUtil.setCipherMode(cipher, 1);
				ByteUtil.setCipherPadding(cipher, 1);
				
				byte[] clearText;
				if (cipherName.equalsIgnoreCase("aes256-ctr"))
				{
					javax.crypto.Cipher ctr = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
					ctr.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(cipherKey, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
					// readRaw(privLen) takes exactly the bytes of the private section.
					clearText = ctr.doFinal(reader.readRaw(privLen));
				}
				else
				{
					clearText = cipher.createDecryptor(cipherKey, iv).transform(reader.readRaw(privLen), 0, privLen);
				}
				// The reader is cleared and refilled with the plaintext, so the private fields
				// below are read the same way whether or not the key was encrypted.
				reader.clear();
				reader.load(clearText, 0, clearText.length);
			}
	
			// CHECKINT
			reader.readInt();
			// CHECKINT (double-check)
			reader.readInt();
	
			// 4B - len, <len> key type
			String privFormat = reader.readString();
			// The two check ints above are read but not compared; the private key type then
			// decides which length-prefixed fields follow.
			if (privFormat.equalsIgnoreCase("ssh-rsa"))
			{
				RsaKeyMaterial rsa = new RsaKeyMaterial();
	
				rsa.modulus = reader.readBytes();	// n - modulus
				rsa.exponent = reader.readBytes();	// e - publicExponent
				rsa.privateExponent = reader.readBytes();	// d - privateExponent
				rsa.inverseQ = reader.readBytes();	// coefficient
				rsa.p = reader.readBytes();	// p - prime1
				rsa.q = reader.readBytes();	// q - prime2
				
				kp = new RsaKeyPair(rsa, comment);
			}
			else if (privFormat.equalsIgnoreCase("ssh-dss"))
			{
				ElGamalKeyMaterial dsa = new ElGamalKeyMaterial();
				
				dsa.p = reader.readBytes();	// p - prime
				dsa.q = reader.readBytes();	// q - order
				dsa.g = reader.readBytes();	// g - generator
				dsa.y = reader.readBytes();	// y - public key
				dsa.x = reader.readBytes();	// x - private key
				
				kp = new DsaKeyPair(dsa, comment);
			}
			else if (privFormat.startsWith("ecdsa-sha2-"))
			{
				// The curve identifier string is mapped to a curve name, which is used to decode
				// point Q; D is read as an unsigned big integer.
				String curveDesc = EcPointEncoder.curveName(reader.readString());
				// Q
				ECPoint q = EcPointEncoder.decodePoint(reader.readBytes(), curveDesc);
				// D
				BigInteger d = new BigInteger(1, reader.readBytes());
							
				kp = new EcKeyPair(curveDesc, q, d, comment);
			}
			else if (privFormat.equalsIgnoreCase("ssh-ed25519"))
			{
				// PUB_A
				byte[] derA = reader.readBytes();
				// PRIV_B
				byte[] derB = reader.readBytes();
				// KEY COMMENT
				String keyComment = reader.readString();
				// Only the first 32 bytes of the private field are kept as the key; variant 3
				// marks Ed25519.
				byte[] derKey = new byte[32];
				System.arraycopy(derB, 0, derKey, 0, derKey.length);
							
				kp = new EdDsaKeyPair(3, derA, derKey, keyComment, comment);
			}
			else if (privFormat.equalsIgnoreCase("ssh-ed448"))
			{
				// PUB_A
				byte[] derA = reader.readBytes();
				// PRIV_B
				byte[] derB = reader.readBytes();
				// KEY COMMENT
				String keyComment = reader.readString();
				// Same as above for Ed448, with 57-byte keys and variant 4.
				byte[] derKey = new byte[57];
				System.arraycopy(derB, 0, derKey, 0, derKey.length);
				
				kp = new EdDsaKeyPair(4, derA, derKey, keyComment, comment);
			}
		}
		catch (CodedException ex)
		{
			// Errors that are already coded keep their own code and message.
			throw ex;
		}
		catch (CryptoException ex)
		{
			throw new CodedException(271,
				"Failed to decode OpenSSH private key: " + CodedException.messageOf(ex));
		}
		catch (Exception ex)
		{
			throw new CodedException(271,
				"Failed to decode OpenSSH private key: " + CodedException.messageOf(ex));
		}

		return kp;
	}

	/**
	 * Default encoding: aes256-cbc with 16 bcrypt rounds.
	 */
	public static byte[] encodeOpenSshKey(KeyPairHolder holder, String password, String comment)
	{
		return encodeOpenSshKey(holder, password, comment, "aes256-cbc", 16);
	}

	/**
	 * Writes a single-key openssh-key-v1 file. A null or empty password forces cipher and KDF
	 * none, an empty cipher name means aes256-cbc, and any other cipher is rejected with 283.
	 * Rounds of zero or less fall back to 16.
	 */
	public static byte[] encodeOpenSshKey(KeyPairHolder holder, String password, String comment, String cipherName, int rounds)
	{
		String kdfName = "bcrypt";
		if (rounds <= 0)
		{
			rounds = 16;
		}

		// No password, no encryption.
		if (CodecUtil.isNullOrEmpty(password))
		{
			cipherName = "none";
			kdfName = "none";
		}
		else if (CodecUtil.isNullOrEmpty(cipherName))
		{
			cipherName = "aes256-cbc";
		}
		else if (!CodecUtil.equalsIgnoreCase(cipherName, "aes256-cbc"))
		{
			throw new CodedException(283, "Cannot encode certificate: unsupported encryption algorithm " + cipherName);
		}

		byte[] cipherKey = new byte[32];
		byte[] iv = new byte[16];
		int blockSize = 16;

		SshBuffer writer = new SshBuffer();
		writer.writeCString("openssh-key-v1");
		writer.writeString(cipherName);
		writer.writeString(kdfName);

		try
		{
			// KDF OPTIONS
			if (CodecUtil.equalsIgnoreCase(kdfName, "bcrypt"))
			{
				// A new random 16-byte salt on every call; the options field is itself a
				// length-prefixed string of salt and rounds, the layout decodeOpenSshKey reads
				// back.
				byte[] salt = new byte[16];
				ByteUtil.nextBytes(salt);
				deriveBcryptKey(password, kdfName, salt, rounds, cipherKey, iv);
				SshBuffer options = new SshBuffer();
				options.writeBytes(salt);
				options.writeInt(rounds);
				writer.writeBytes(options.toByteArray());
			}
			else if (CodecUtil.equalsIgnoreCase(kdfName, "none"))
			{
				// kdf none gets an empty options string.
				writer.writeString("");
			}

			// KEYCNT
			writer.writeInt(1);

			// The same random value is written twice at the start of the private section, where
			// decodeOpenSshKey reads two ints.
			int checkInt = new Random().nextInt();
			SshBuffer publicPart = new SshBuffer();
			SshBuffer privatePart = new SshBuffer();
			privatePart.writeInt(checkInt);
			privatePart.writeInt(checkInt);

			int keyType = holder.getKeyType();
			// The RSA public part lists e before n, while the private part lists n, e, d,
			// coefficient, p, q, the order decodeOpenSshKey reads.
			if (keyType == 1)
			{
				AsymmetricKey rsa = (AsymmetricKey)holder;
				publicPart.writeString("ssh-rsa");
				publicPart.writeBytes(rsa.exponent.toByteArray());
				publicPart.writeBytes(rsa.modulus.toByteArray());
				writer.writeBytes(publicPart.toByteArray());
				privatePart.writeString("ssh-rsa");
				privatePart.writeBytes(rsa.modulus.toByteArray());
				privatePart.writeBytes(rsa.exponent.toByteArray());
				privatePart.writeBytes(rsa.privateExponent.toByteArray());
				privatePart.writeBytes(rsa.coefficient.toByteArray());
				privatePart.writeBytes(rsa.primeP.toByteArray());
				privatePart.writeBytes(rsa.primeQ.toByteArray());
			}
			else if (keyType == 2)
			{
				// DSA writes p, q, g and y in both parts and adds x to the private part.
				publicPart.writeString("ssh-dss");
				DsaKeyData dsa = (DsaKeyData)holder;
				publicPart.writeBytes(dsa.prime.toByteArray());
				publicPart.writeBytes(dsa.subprime.toByteArray());
				publicPart.writeBytes(dsa.generator.toByteArray());
				publicPart.writeBytes(dsa.publicKey.toByteArray());
				writer.writeBytes(publicPart.toByteArray());
				privatePart.writeString("ssh-dss");
				privatePart.writeBytes(dsa.prime.toByteArray());
				privatePart.writeBytes(dsa.subprime.toByteArray());
				privatePart.writeBytes(dsa.generator.toByteArray());
				privatePart.writeBytes(dsa.publicKey.toByteArray());
				privatePart.writeBytes(dsa.privateKey.toByteArray());
			}
			else if (keyType == 3)
			{
				EcPointEncoder ec = (EcPointEncoder)holder;
				int curve = ec.curve;
				String curveName;
				// Curve codes 0, 1 and 2 map to nistp256, nistp384 and nistp521; any other curve
				// is rejected with 283.
				if (curve == 0)
				{
					publicPart.writeString("ecdsa-sha2-nistp256");
					privatePart.writeString("ecdsa-sha2-nistp256");
					curveName = "nistp256";
				}
				else if (curve == 1)
				{
					publicPart.writeString("ecdsa-sha2-nistp384");
					privatePart.writeString("ecdsa-sha2-nistp384");
					curveName = "nistp384";
				}
				else if (curve == 2)
				{
					publicPart.writeString("ecdsa-sha2-nistp521");
					privatePart.writeString("ecdsa-sha2-nistp521");
					curveName = "nistp521";
				}
				else
				{
					throw new CodedException(283, "Unsupported curve.");
				}
				// The point built from x and y is written in both parts, and the private part adds
				// the secret scalar.
				byte[] point = EcPointEncoder.encodePoint(ec.x.toByteArray(), ec.y.toByteArray(), curve);
				publicPart.writeString(curveName);
				publicPart.writeBytes(point);
				writer.writeBytes(publicPart.toByteArray());
				privatePart.writeString(curveName);
				privatePart.writeBytes(point);
				privatePart.writeBytes(ec.secret.toByteArray());
			}
			else if (keyType == 4)
			{
				EdDsaKeyPair ed = (EdDsaKeyPair)holder;
				byte[] publicBytes = ((EdDsaPublicKey)ed.getPublicKey()).getKeyBytes();
				// Variant 3 is written as ssh-ed25519 and any other variant as ssh-ed448.
				String keyName = ed.variant == 3 ? "ssh-ed25519" : "ssh-ed448";
				publicPart.writeString(keyName);
				publicPart.writeBytes(publicBytes);
				writer.writeBytes(publicPart.toByteArray());
				byte[] privateBytes = ((EdDsaPrivateKey)ed.getPrivateKey()).getKeyBytes();
				SshBuffer edPart = new SshBuffer();
				edPart.writeString(keyName);
				edPart.writeBytes(publicBytes);
				// Private key followed by public key.
				byte[] combined = new byte[privateBytes.length + publicBytes.length];
				System.arraycopy(privateBytes, 0, combined, 0, privateBytes.length);
				System.arraycopy(publicBytes, 0, combined, privateBytes.length, publicBytes.length);
				edPart.writeBytes(combined);
				// writeRaw appends the name, public key and combined key fields directly, without
				// wrapping them in a further length prefix.
				privatePart.writeRaw(edPart.toByteArray());
			}
			else
			{
				throw new CodedException("Unsupported key algorithm.");
			}

			privatePart.writeString(comment);

			// Padding to the cipher block size.
			int padLength = blockSize - privatePart.size() % blockSize;
			byte[] padding = new byte[padLength];
			for (int i = 0; i < padLength; i++)
			{
				padding[i] = (byte)(i + 1);
			}
			privatePart.writeRaw(padding);

			byte[] encoded = privatePart.toByteArray();
			// Only aes256-cbc encrypts, using the derived key and IV; with cipher none the padded
			// private section is written in clear.
			if (CodecUtil.equalsIgnoreCase(cipherName, "aes256-cbc"))
			{
				BlockCipher cipher = ByteUtil.create("aes");
				ByteUtil.setCipherMode(cipher, 1);
				ByteUtil.setCipherPadding(cipher, 1);
				CipherTransform context = cipher.createEncryptor(cipherKey, iv);
				try
				{
					encoded = context.transform(encoded, 0, encoded.length);
				}
				catch (Exception ex)
				{
					throw new CodedException(283, CodedException.messageOf(ex));
				}
			}
			writer.writeBytes(encoded);
		}
		catch (CryptoException ex)
		{
			// A CryptoException from key derivation or cipher creation is wrapped with code 271.
			throw new CodedException(271, "Failed to encode OpenSSH private key: " + CodedException.messageOf(ex));
		}

		return writer.toByteArray();
	}

	// Decodes a PKCS#8 private key; encrypted keys must use PBES2 with PBKDF2 and DES-EDE3-CBC.
	private static KeyPairHolder decodePkcs8Key(byte[] derPkcs8Key,
		boolean encoded64,
		boolean isPrivate,
		String password,
		String comment)
    {
		// When encoded64 is true the input is converted to DER first; decodePemKey passes false
		// because its data is already DER.
		try
		{	
			if (encoded64)
			{
				derPkcs8Key = CertificateCodec.toDer(derPkcs8Key);
			}

			// Encrypted envelope around PKCS#8
			if (isPrivate)
			{
				// When isPrivate is true, the input is an encrypted envelope. The encrypted bytes,
				// the scheme OID, the KDF OID with its salt and iteration count, and the cipher
				// OID with its IV are all read from fixed positions in the DER tree.
				DerReader data = new DerReader(derPkcs8Key);

				byte[] enKey = data.get(0).getBytes(1);
				String scheme = data.get(0).get(0).getOid();
				String kdf = data.get(0).get(0).get(1).get(0).getOid();

				// PBKDF2 parameters
				DerReader kdfParams = data.get(0).get(0).get(1).get(0).get(1);
				byte[] salt = kdfParams.getValue();
				int iterations = kdfParams.getInt();

				// Encryption scheme
				DerReader cipherParams = data.get(0).get(0).get(1).get(1);
				String cipherOid = cipherParams.getOid();
				byte[] init = cipherParams.getValue();

				// Only the scheme and KDF pair named in the error message are accepted; this check
				// runs after every field is read, so an envelope of a different shape can fail
				// earlier and be wrapped as a generic decode error below.
				if (!kdf.equals("1.2.840.113549.1.5.12") || !scheme.equals("1.2.840.113549.1.5.13"))
				{
					throw new CodedException(271, "Failed to decode PKCS8 private key: we only support pkcs5PBKDF2 & pkcs5PBES2.");
				}

				if (!cipherOid.equals("1.2.840.113549.3.7"))
				{
					throw new CodedException(271,
						"Failed to decode PKCS8 private key: we only support DES-EDE3-CBC encryption schema.");
				}

				// Decrypts with the password, DES-EDE3-CBC, hmacsha1 and the stored iteration
				// count and IV, leaving the plain key info bytes.
				derPkcs8Key = CertificateCodec.decryptPbes2(
					enKey,
					password,
					"DES-EDE3-CBC",
					salt,
					false,
					"hmacsha1",
					iterations,
					init);
			}

			KeyPairHolder result;

			// Decrypted SEQUENCE Data
			DerReader keyInfo = new DerReader(derPkcs8Key);
			// The algorithm identifier is read at child index 1, after the version; its OID picks
			// the holder class, and both EdDSA OIDs share EdDsaPrivateKeyHolder.
			keyInfo.parse();
			String algorithmOid = keyInfo.get(1).getOid();
			
			if (algorithmOid.equals("1.2.840.113549.1.1.1"))
			{
				result = new RsaPrivateKeyHolder(derPkcs8Key, comment);
			}
			else if (algorithmOid.equals("1.2.840.10040.4.1"))
			{
				result = new DsaPrivateKey(derPkcs8Key, comment);
			}
			else if (algorithmOid.equals("1.2.840.10045.2.1"))
			{
				result = new Pkcs8EcPrivateKeyHolder(derPkcs8Key, comment);
			}
			else if (algorithmOid.equals("1.3.101.112")
				|| algorithmOid.equals("1.3.101.113"))
			{
				result = new EdDsaPrivateKeyHolder(derPkcs8Key, comment);
			}
			else
			{
				throw new CodedException(271, "Cannot open certificate store: unknown algorithm OID: "
					+ algorithmOid);
			}

			return result;
		}
		catch (CodedException ex)
		{
			// A CodedException keeps its code; any other exception becomes 271.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CodedException(271,
				"Failed to decode PKCS8 private key: " + CodedException.messageOf(ex));
		}
    }


	/**
	 * Reads the algorithm OID from the first child of the DER structure and hands the whole value
	 * to the matching holder; unknown OIDs and parse failures become 271.
	 */
	private static KeyPairHolder decodePublicKey(byte[] value, String comment)
	{
		try
		{
			DerReader data = new DerReader(value);
			data.parse();
			String algorithmOid = data.get(0).getOid();
			
			KeyPairHolder result;

			if (algorithmOid.equals("1.2.840.113549.1.1.1"))
			{
				result = new RsaPrivateKeyDecoder(value, comment);
			}
			else if (algorithmOid.equals("1.2.840.10040.4.1"))
			{
				result = new DsaPublicKeyHolder(value, comment);
			}
			else if (algorithmOid.equals("1.2.840.10045.2.1"))
			{
				result = new EcPublicKeyHolder(value, comment);
			}
			else
			{
				throw new CodedException(271, "Cannot open certificate store: unknown algorithm OID: "
					+ algorithmOid);
			}

			return result;
		}
		catch (CodedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CodedException(271,
				"Failed to decode public key: " + CodedException.messageOf(ex));
		}
	}

	/// Find certificate by issuer and serial number.
    public CertificateInfo getCertificateInfo(String issuer, String serialNumber)
    {
		return findCertificate(issuer, serialNumber, "", null);
    }

	/**
	 * Empty issuer and serial send findCertificate into its alias and thumbprint branch.
	 */
	public CertificateInfo findEntry(String alias, byte[] thumbPrint)
	{
		return findCertificate("", "", alias, thumbPrint);
	}

    /**
     * Scans every entry, then builds a CertificateInfo. Loaded public key data takes precedence
     * over any match, a matched certificate is described in full, and with neither a match nor a
     * key it throws 272. The encoding is stored in certificateData for getX509Certificate, and
     * this.alias is set to the matched subject.
     */
    protected CertificateInfo findCertificate(String issuer, String serialNumber, String origAlias, byte[] thumbPrint)
    {
		CertificateEntry match = null;

		for (int i = 0; i < this.entries.size(); i++)
		{
			CertificateEntry data = (CertificateEntry)this.entries.get(i);

			// The issuer compare is exact and the serial compare ignores case; there is no break,
			// so the last matching entry wins.
			if (issuer.length() > 0 && serialNumber.length() > 0)
			{
				String entryIssuer = getIssuer(data.certificate);
				String serial = getSerialNumber(data.certificate);

				if ((entryIssuer.equals(issuer)) && (serial.toUpperCase().equals(serialNumber.toUpperCase())))
				{
					match = data;
				}
			}
			else
			{
				String name = getSubject(data.certificate);
				// An alias of * selects the first entry.
				if (origAlias.equals("*"))
				{
					match = data;
					break;
				}

				// An exact or normalized name match, ignoring case, ends the scan.
				if (CodecUtil.equalsIgnoreCase(name, origAlias)
					|| CodecUtil.equalsIgnoreCase(CertificateCodec.normalizeName(name), CertificateCodec.normalizeName(origAlias)))
				{
					match = data;
					break;
				}

				// A substring match is kept only if nothing matched yet, so the first partial
				// match wins; alias bob matches a subject of CN=Bob Smith.
				if (match == null && (name.toLowerCase().indexOf(origAlias.toLowerCase()) > -1
					|| (CertificateCodec.normalizeName(name).toLowerCase().indexOf(CertificateCodec.normalizeName(origAlias.toLowerCase())) > -1)))
				{
					match = data;
				}
				
				// Check thumbprint.
				if (CodecUtil.bytesEqual(thumbPrint, thumbprintOf(data.certificate)))
				{
					match = data;
				}
			}
		}

		CertificateInfo info = new CertificateInfo();

		// Keypair only.
		if (this.publicKeyData != null && this.publicKeyData.length > 0)
		{
			info.setEncoded(this.publicKeyData);

			if (this.key.getKeyType() == 1)
			{
				info.setKeyAlgorithm("RSA");
			}
			else if (this.key.getKeyType() == 2)
			{
				info.setKeyAlgorithm("DSA");
			}
			else if (this.key.getKeyType() == 3)
			{
				info.setKeyAlgorithm("ECC");
			}
			else if (this.key.getKeyType() == 4)
			{
				info.setKeyAlgorithm("EdDSA");
			}

			byte[] tmp = EMPTY_BYTES;

			// The public key data may be PEM.
			PemBlockReader block = CertificateCodec.pemPattern.match(
				CodecUtil.toRawText(this.publicKeyData));
			
			// Thumbprints are taken over the DER form: PEM text goes through pemToDer, anything
			// else through toDer.
			if (!block.found())
			{
				tmp = CertificateCodec.toDer(this.publicKeyData);
			}
			else
			{
				tmp = CertificateCodec.pemToDer(this.publicKeyData);
			}

			info.setMd5Thumbprint(CertificateCodec.thumbprint("MD5", tmp));
			info.setSha1Thumbprint(CertificateCodec.thumbprint("SHA1", tmp));
			info.setSha256Thumbprint(CertificateCodec.thumbprint("SHA256", tmp));
			
			if (this.key != null)
			{
				info.setSubjectRfc(this.key.getName());
			}
		}
		// Certificate CER
		else if (match != null)
		{
			CertificateHolder xCert = match.certificate;

			// The store's alias field becomes the matched subject, which also serves as the info's
			// subject.
			this.alias = getSubject(xCert);

			byte[] thisCert = encodeCertificate(xCert);
			
			info.setEncoded(thisCert);
			
			info.setNotBefore(getNotBefore(xCert));
			info.setNotAfter(getNotAfter(xCert));
			info.setCriticalExtensions(getCriticalExtensions(xCert));
			info.setIssuer(getIssuer(xCert));
			info.setIssuerRfc(getIssuerRfc(xCert));
			info.setAlias(match.alias);

			info.setKeyAlgorithm(getKeyAlgorithmName(xCert));
			info.setKeySize(getKeySize(xCert));
			info.setSerialNumber(getSerialNumber(xCert));
			info.setSignatureAlgorithm(getSignatureAlgorithm(xCert));
			info.setSubject(this.alias);
			info.setSubjectRfc(getSubjectRfc(xCert));
			info.setMd5Thumbprint(CertificateCodec.thumbprint("MD5", thisCert));
			info.setSha1Thumbprint(CertificateCodec.thumbprint("SHA1", thisCert));
			info.setSha256Thumbprint(CertificateCodec.thumbprint("SHA256", thisCert));
			info.setVersion(getVersion(xCert));
			info.setHasChain(match.hasChain);
			info.setGenerated(match.generated);
		}
		// And no data
		else if (this.key == null)
		{
			// Reached only when nothing matched and no key is loaded; with a key loaded, an
			// unfilled CertificateInfo is returned instead.
			throw new CodedException(272, "Cannot find specified certificate.");
		}

		// Stored so that getX509Certificate returns the certificate described by the last lookup.
		this.certificateData = info.getEncoded();

		return info;
    }
  
	public void importKey(String temp)
	{
		// Every call throws CodedException 702.
		throw new CodedException(702, "Not implemented.");
	}

    protected byte[] encodeCertificate(CertificateHolder x509Certificate)
    {
		// Every path that needs certificate bytes goes through here: thumbprints, PEM output and
		// CertificateInfo.
		return CodecUtil.copy(x509Certificate.encode());
    }

	/** The thumbprint of the certificate: the SHA-1 hash of its encoding. */
	protected byte[] thumbprintOf(CertificateHolder x509Certificate)
	{
		try
		{
			return java.security.MessageDigest.getInstance("SHA-1").digest(encodeCertificate(x509Certificate));
		}
		catch (java.security.NoSuchAlgorithmException ex)
		{
			throw new CodedException(ex);
		}
	}

    protected String getNotBefore(CertificateHolder x509Certificate)
    {
		// parseTime receives both the tag and the value of the time field; notBefore and notAfter
		// are formatted the same way, as dd-MMM-yyyy HH:mm:ss.
		return DateFormatter.format(
			CertificateCodec.parseTime(x509Certificate.certificate.tbs.setField.notBefore.tag, x509Certificate.certificate.tbs.setField.notBefore.value),
			"dd-MMM-yyyy HH:mm:ss");
    }

    protected String getNotAfter(CertificateHolder x509Certificate)
    {
		return DateFormatter.format(
			CertificateCodec.parseTime(x509Certificate.certificate.tbs.setField.notAfter.tag, x509Certificate.certificate.tbs.setField.notAfter.value),
			"dd-MMM-yyyy HH:mm:ss");
    }

    protected Vector getCriticalExtensions(CertificateHolder xCert)
    {
		// tag163Field holds the extensions when present; without it an empty vector is returned.
		if (xCert.certificate.tbs.tag163Field.present)
		{
			ExtensionParser ext = new ExtensionParser();
			ext.load(xCert.certificate.tbs.tag163Field.value);
			return CertificateCodec.listExtensions(ext);
		}
		else
		{
			return new Vector();
		}
    }

    protected String getIssuer(CertificateHolder xCert)
    {
		// Issuer text comes from tbs.sequenceField; getIssuerRfc formats the same field with
		// formatName.
		return CertificateCodec.nameToString(xCert.certificate.tbs.sequenceField);
    }

    protected String getIssuerRfc(CertificateHolder xCert)
    {
		return CertificateCodec.formatName(xCert.certificate.tbs.sequenceField, true);
    }

    protected static String getKeyAlgorithm(CertificateHolder xCert)
    {
		// Static, unlike getKeyAlgorithmName; both read tbs.nameField, as do getKeySize and
		// toPublicKey.
		return CertificateCodec.getKeyAlgorithm(xCert.certificate.tbs.nameField);
    }

	protected String getKeyAlgorithmName(CertificateHolder xCert)
	{
		return CertificateCodec.getKeyAlgorithmName(xCert.certificate.tbs.nameField);
	}

    protected int getKeySize(CertificateHolder xCert)
    {
		return CertificateCodec.getKeySize(xCert.certificate.tbs.nameField);
    }

    protected String getSerialNumber(CertificateHolder xCert)
    {
		byte[] serialNumber = xCert.certificate.tbs.versionField.value;
		// Serial bytes are read as unsigned, printed in upper-case hex and left-padded to two
		// digits per byte; the bytes 00 0A give A, padded to 000A.
		String serial = new BigInteger(1, serialNumber).toString(16).toUpperCase();
		for (int i = serial.length(); i < serialNumber.length*2; i++)
		{
			serial = "0" + serial;
		}
		return serial;
    }

    protected String getSignatureAlgorithm(CertificateHolder xCert)
    {
		return CertificateCodec.getSignatureAlgorithmName(
			xCert.certificate.signatureAlgorithm.id.oid);
    }

    protected static String getSubject(CertificateHolder xCert)
    {
		// Subject text from tbs.extraField; this string is the alias that entries and lookups
		// compare against.
		return CertificateCodec.nameToString(xCert.certificate.tbs.extraField);
    }

    protected static String getSubjectRfc(CertificateHolder xCert)
    {
		return CertificateCodec.formatName(xCert.certificate.tbs.extraField, true);
    }

    protected String getVersion(CertificateHolder xCert)
    {
		// Version integers 0, 1 and 2 map to V1, V2 and V3; any other value gives an empty string.
		switch(((Asn1Integer)xCert.certificate.tbs.tag160Field.content).number)
		{
			case 0 :
				return "V1";
			case 1 :
				return "V2";
			case 2 :
				return "V3";
			default :
				return "";
		}
    }

    public PrivateKey getPrivateKey(
        String alias,
        String password)
    {
		// alias and password are not used; the result is the loaded key's private key, or null
		// when no key was loaded.
		if (this.key != null)
		{
			return this.key.getPrivateKey();
		}
		else
		{
			return null;
		}
    }

    public PublicKey getPublicKey(
        String alias,
        byte[] thumbPrint)
    {
		// Return key
		if (this.key != null)
		{
			return this.key.getPublicKey();
		}

		CertificateEntry match = null;

		for (int i = 0; i < this.entries.size(); i++)
		{
			CertificateEntry data = (CertificateEntry)this.entries.get(i);

			// Any entry.
			if (alias.equals("*"))
			{
				match = data;
			}
			// Select alias, if exists.
			else if (getSubject(data.certificate).equals(alias))
			{
				match = data;
			}
			// If alias doesn't exist, try a partial match.
			else if (match == null && getSubject(data.certificate).indexOf(alias) > -1)
			{
				match = data;
			}
			
			// Check thumbprint.
			if (CodecUtil.bytesEqual(thumbPrint, thumbprintOf(data.certificate)))
			{
				match = data;
			}
		}

		if (match == null)
		{
			return null;
		}

		return toPublicKey(match.certificate);
    }

	protected PublicKey toPublicKey(CertificateHolder xCert)
	{
		if (xCert == null) return null;

		return CertificateCodec.getPublicKey(xCert.certificate.tbs.nameField);
	}

	/**
	 * Runs the same scan as getPublicKey, but a certificate match takes precedence over the loaded
	 * key. The public key encoding is wrapped in PEM with a label chosen from the algorithm name;
	 * for other algorithm names the raw encoding is converted to text.
	 */
	public String getPublicKeyPem(String alias, byte[] thumbPrint)
	{
		CertificateEntry match = null;

		for (int i = 0; i < this.entries.size(); i++)
		{
			CertificateEntry data = (CertificateEntry)this.entries.get(i);

			// Any entry.
			if (alias.equals("*"))
			{
				match = data;
			}
			// Select alias, if exists.
			else if (getSubject(data.certificate).equals(alias))
			{
				match = data;
			}
			// If alias doesn't exist, try a partial match.
			else if (match == null && getSubject(data.certificate).indexOf(alias) > -1)
			{
				match = data;
			}
			
			// Check thumbprint.
			if (CodecUtil.bytesEqual(thumbPrint, thumbprintOf(data.certificate)))
			{
				match = data;
			}
		}

		PublicKey key = null;
		byte[] encoded = EMPTY_BYTES;
		String algo = "";

		if (match != null && match.certificate != null)
		{
			key = toPublicKey(match.certificate);
			algo = getKeyAlgorithmName(match.certificate);
		}
		else if (this.key != null)
		{
			key = this.key.getPublicKey();
			if (this.key.getKeyType() == 1)
			{
				algo = "RSA";
			}
			else if (this.key.getKeyType() == 2)
			{
				algo = "DSA";
			}
			else if (this.key.getKeyType() == 3)
			{
				algo = "ECC";
			}
			else if (this.key.getKeyType() == 4)
			{
				algo = "EdDSA";
			}
		}

		if (key != null)
		{
			encoded = key.getEncoded();
		}

		// RSA, DSA and ECC get their own labels, while EdDSA uses the generic PUBLIC KEY label.
		if (algo.equals("RSA")) encoded = CodecUtil.toPem(encoded, "RSA PUBLIC KEY");
		else if (algo.equals("DSA")) encoded = CodecUtil.toPem(encoded, "DSA PUBLIC KEY");
		else if (algo.equals("ECC")) encoded = CodecUtil.toPem(encoded, "EC PUBLIC KEY");
		else if (algo.equals("EdDSA")) encoded = CodecUtil.toPem(encoded, "PUBLIC KEY");

		return CodecUtil.toAsciiText(encoded);
	}

	/**
	 * alias and password are ignored. Each of the four known key types is wrapped as PRIVATE KEY
	 * around the key's own encoding; no loaded key, or any exception, yields null.
	 */
	public String getPrivateKeyPem(String alias, String password)
	{
		try
		{
			if (this.key == null)
			{
				return null;
			}

			PrivateKey pk = this.key.getPrivateKey();
			byte[] encoded = EMPTY_BYTES;

			if (pk != null) encoded = pk.getEncoded();
			
			switch (getKeyType())
			{
				case 1:
					encoded = CodecUtil.toPem(encoded, "PRIVATE KEY");
					break;
				case 2:
					encoded = CodecUtil.toPem(encoded, "PRIVATE KEY");
					break;
				case 3:
					encoded = CodecUtil.toPem(encoded, "PRIVATE KEY");
					break;
				case 4:
					encoded = CodecUtil.toPem(encoded, "PRIVATE KEY");
					break;
				default:
					break;
			}

			return CodecUtil.toAsciiText(encoded);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * True only when a key is loaded and it has a private part; alias is ignored and exceptions
	 * count as false.
	 */
	public boolean hasPrivateKey(String alias)
	{
		try
		{
			if (this.key == null)
				return false;

			if (this.key.getPrivateKey() == null)
				return false;
			else 
				return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public String getEncryptionAlgorithm(String alias)
	{
		// The result is empty for every alias.
		return "";
	}

    /**
     * Returns 0 when nothing is loaded and -1 for certificates only; otherwise it returns the
     * key's own type code, which encodeKey treats as 1 RSA, 2 DSA, 3 EC and 4 EdDSA.
     */
    public int getKeyType()
    {
		if (this.key == null)
		{
			if (this.entries.size() > 0)
			{
				return -1;
			}

			return 0;
		}
		return this.key.getKeyType();
    }

    /**
     * Uses the last entry whose alias equals the argument, or the first entry when none does. The
     * chain starts with that certificate as PEM and grows through addIssuerChain; an empty store
     * gives an empty array.
     */
    public Certificate2[] getCertificateChain(String alias)
    {
		Vector certList = new Vector();
		CertificateHolder xCert = null;
		CertificateEntry data = null;

		for (int i = 0; i < this.entries.size(); i++)
		{
			data = (CertificateEntry)this.entries.get(i);

			if (data.alias.equals(alias))
			{
				xCert = data.certificate;
			}
		}

		if (xCert == null)
		{
			// Select first.
			if (this.entries.size() > 0)
			{
				data = (CertificateEntry)this.entries.get(0);
				xCert = data.certificate;
			}
		}

		if (xCert != null)
		{
			// Set the self entry.
			certList.add(
                new Certificate2(
                    CodecUtil.toPem(
                        encodeCertificate(xCert),
                        "CERTIFICATE")));
            
			// Build rest of chain.
			addIssuerChain(xCert, certList);
		}

		return (Certificate2[])(certList.toArray(new Certificate2[0]));
    }

	/**
	 * Follows issuers among the loaded entries and stops at a certificate whose subject equals its
	 * issuer. Otherwise it takes the first entry whose subject equals the issuer and whose
	 * signature check passes, appends it and recurses from it. Candidates that fail verification
	 * or throw CryptoException are skipped, and if none passes the chain just ends.
	 */
	private void addIssuerChain(
		CertificateHolder xCert,
		Vector chain)
    {
		String subject = getSubject(xCert);
		String issuer = getIssuer(xCert);
		if (subject.equals(issuer))
		{
			// We are done
			return;
		}

		for (int i = 0; i < this.entries.size(); i++)
		{
			CertificateEntry dataCert = (CertificateEntry)this.entries.get(i);
			
			String matching = getSubject(dataCert.certificate);
			if (issuer.equals(matching))
			{
				// Convert.
				Certificate2 x509Cert = new Certificate2(
					CodecUtil.toPem(
						encodeCertificate(dataCert.certificate),
						"CERTIFICATE"));

				try
				{
					// Verify.
					if (!CertificateCodec.verify(xCert.certificate, x509Cert))
					{
						continue;
					}

					// Add next certificate.
					chain.add(x509Cert);

					// Recurse.
					this.addIssuerChain(dataCert.certificate, chain);
					break;
				}
				catch (CryptoException ex)
				{
					// Ignore.
				}
			}
		}
	}

	public void saveEntries(CertificateSink sink) throws Exception
	{
		CertificateHolder xCert;

		for (int i = 0; i < this.entries.size(); i++)
		{
			xCert = ((CertificateEntry)this.entries.get(i)).certificate;
			// Each entry, generated ones included, goes to the sink in load order as PEM with
			// subject, issuer and serial, and false as the last argument.
			sink.add(CodecUtil.toPem(
				encodeCertificate(xCert),
				"CERTIFICATE"),
				getSubject(xCert),
				getIssuer(xCert),
				getSerialNumber(xCert),
				false);
		}
	}

	public Certificate[] getX509Chain(String alias)
	{
		Certificate2[] chain = getCertificateChain(alias);
		Certificate[] certs = new Certificate[chain.length];
		for (int i = 0; i < chain.length; i++)
		{
			// Each PEM chain element is converted to a JDK Certificate through its encoding.
			certs[i] = CertificateCodec.toX509Certificate(chain[i].getEncoded());
		}

		return certs;
	}

	public void setKeyEntry(String alias, Certificate certificate, PrivateKey privateKey, String password, Certificate[] certificateChain)
	{
		// Every call throws CodedException 702.
		throw new CodedException(702, "Functionality not available");
	}

	public void createCertificate(String subject, int serialNumber, int validityOffset, int validityDays, PrivateKey issuerKey,
		byte[] issuerCertificate, Vector issuerChain, String keyPassword, int keyLength, String signatureAlgorithm,
		String publicKeyAlgorithm)
	{
		// Delegates to CertificateCodec.addNewCertificate, passing this store along with all the
		// arguments.
		CertificateCodec.addNewCertificate(this, subject, serialNumber, validityOffset, validityDays, issuerKey, issuerCertificate,
			issuerChain, keyPassword, keyLength, signatureAlgorithm, publicKeyAlgorithm);
	}

	public void setEntry(String alias, int privateKeyType, int keySize, int securityLevel, Certificate2 x509Certificate, CertificateInfo certInfo, Vector certChain, String password, int certificateEntryPurpose, String certificateEntryName, String callerId)
	{
		// Every call throws CodedException 702.
		throw new CodedException(702, "Functionality not available");
	}


	public X509Certificate getX509Certificate()
	{
		X509Certificate xx509 = null;

		// Returns the certificate recorded by the most recent findCertificate call, or null when
		// none has run or the recorded encoding is empty.
		if (this.certificateData != null && this.certificateData.length > 0)
		{
			xx509 = CertificateCodec.toX509Certificate(this.certificateData);
		}

		return xx509;
	}

}
