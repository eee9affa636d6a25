package DordeNor;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

public class Pkcs12Keystore extends CertificateStore
{

	private String keyAlgorithm = "";
	private Vector entries2 = new Vector();

	protected Pkcs12Keystore()
	{
	}

	/**
	 * Loads a certificate store from a PKCS12 file.
	 * 
	 * @param type
	 *            the store type; with type 2 the data holds the file name.
	 * @param data
	 *            the data containing the pkcs12 file.
	 * @param passphrase
	 *            the pkcs12 passphrase.
	 */
	@Override
	public void load(int type, byte[] data, String passphrase)
	{
		this.passphrase = passphrase;
		this.data = StringCodec.copy(data);
		this.type = type;

		if (type == 2)
		{
			data = Pkcs12Util.readFile(StringCodec.toText(data));
			if (data == null || data.length == 0)
				return;
		}
		else
		{
			if (data.length == 0)
				return;
		}

		if (!StringCodec.isBinary(data))
			data = StringCodec.decode(1, data);

		try
		{
			parseCertificate(data);
		}
		catch (CodedException je)
		{
			throw new CodedException(je, "Cannot open certificate store: " + "Invalid format or the specified password is not correct.");
		}

	}

	private void parseCertificate(byte[] data) throws CodedException
	{
		Pkcs12Reader info = new Pkcs12Reader();
		info.decode(data);

		ContentList p12 = new ContentList();

		if (info.authSafe.content.inner instanceof OctetContent)
		{
			OctetContent edata = (OctetContent)info.authSafe.content.inner;
			p12.decode(edata.value);
		}

		for (int i = 0; i < p12.size(); i++)
		{
			ContentInfo info2 = (ContentInfo)p12.get(i);

			if (info2.content.inner instanceof OctetContent)
			{
				OctetContent edata2 = (OctetContent)info2.content.inner;
				readSafeBag(edata2.value);
			}
			else if (info2.content.inner instanceof PacketEncoder)
			{
				PacketEncoder ed2 = (PacketEncoder)info2.content.inner;

				String oid = ed2.trailer.contentEncryptionAlgorithm.algorithm.id;
				Codec p = ed2.trailer.contentEncryptionAlgorithm.parameters;

				readSafeBag(decryptWithFallback(ed2.trailer.encryptedContent.value, oid, p));
			}

		}
	}

	private void readSafeBag(byte[] data)
	{
		SafeBagList safeBagList = new SafeBagList();
		safeBagList.decode(data);

		for (int i = 0; i < safeBagList.size(); i++)
		{
			ContentInfoHandler sbag = (ContentInfoHandler)safeBagList.get(i);
			if (sbag.bagValue.inner instanceof CipherDecryptor)
			{
				CipherDecryptor data2 = (CipherDecryptor)sbag.bagValue.inner;
				if (data2.certId.id.equals("1.2.840.113549.1.9.22.1"))
				{
					CertificateHolder c = new CertificateHolder();
					c.decode(((MarkerBase)data2.certValue.inner).value);
					CertEntry ce = new CertEntry();
					ce.keyId = findAttribute(sbag.attributes.items, "1.2.840.113549.1.9.21");
					ce.friendlyName = findAttribute(sbag.attributes.items, "1.2.840.113549.1.9.20");
					ce.certificate = c;
					entries.add(ce);
				}
			}
			else if (sbag.bagValue.inner instanceof KeyDecryptor)
			{
				KeyEntry key = new KeyEntry();
				key.alias = findAttribute(sbag.attributes.items, "1.2.840.113549.1.9.21");
				key.friendlyName = findAttribute(sbag.attributes.items, "1.2.840.113549.1.9.20");
				key.key = (KeyDecryptor)sbag.bagValue.inner;
				entries2.add(key);
			}
		}
	}

	private String findAttribute(Vector attrs, String oid)
	{
		for (int i = 0; i < attrs.size(); i++)
		{
			Attribute at = (Attribute)attrs.get(i);
			if (at.type.id.equals(oid))
			{
				Codec c = at.values.get(0);
				byte[] cb = c.value;

				// tag 4: OCTET STRING
				if (oid.equals("1.2.840.113549.1.9.21") && c.tag == 4)
					return "" + StringCodec.toHex(cb, 0, cb.length);

				// tag 30: BMPString
				if (oid.equals("1.2.840.113549.1.9.20") && c.tag == 30)
				{
					String nm = StringCodec.decodeText(cb, "UTF-16BE");
					while (nm.length() > 0 && nm.charAt(nm.length() - 1) == 0)
						nm = nm.substring(0, nm.length() - 1);
					return nm;
				}

			}
		}
		return "";
	}

	@Override
	public String getPublicKeyPem(String id, byte[] hash)
	{
		CertEntry c = null;
		for (int i = 0; i < entries.size(); i++)
		{
			CertEntry ce = (CertEntry)entries.get(i);
			if (id.equals("*"))
				c = ce;
			else if (getSubject(ce.certificate).indexOf(id) > -1)
				c = ce;

			if (StringCodec.matches(hash, encodeCertificate(ce.certificate)))
				c = ce;
		}

		if (c == null)
			return "";
		return getKeyAlgorithm(c.certificate);
	}

	private byte[] decryptWithFallback(byte[] data, String oid, Codec p)
	{
		byte[] res = decryptPbe(data, oid, p);
		// an empty passphrase may have been encoded either as "" or as "\0"; try the other form
		if ((passphrase.equals("") || passphrase.equals("\u0000")) && !EncodedWriter.isValid(res))
		{
			String p1 = passphrase;
			try
			{
				passphrase = passphrase.equals("") ? "\u0000" : "";
				byte[] res2 = decryptPbe(data, oid, p);
				if (EncodedWriter.isValid(res2))
					res = res2;
				return res;
			}
			catch (Exception e)
			{
				return res;
			}
			finally
			{
				passphrase = p1;
			}
		}
		else
		{
			return res;
		}
	}

	private byte[] decryptPbe(byte[] data, String oid, Codec p)
	{

		if (oid.equals("1.2.840.113549.1.5.13"))
		{
			EncodedWriter seq = new EncodedWriter(p.value);

			EncodedWriter params = seq.child(0).child(1);
			byte[] salt = params.octets();
			int iterations = params.integer();
			String oidPrf = params.last().oid();

			EncodedWriter typeSq = seq.child(1);
			String oidEncr = typeSq.oid();

			byte[] iv = typeSq.octets();

			if (oidPrf.equals("1.2.840.113549.2.9"))
			{
				String prf = "hmacsha256";
				String algorithm;
				if (oidEncr.equals("2.16.840.1.101.3.4.1.42"))
					algorithm = "AES-256-CBC";
				else if (oidEncr.equals("2.16.840.1.101.3.4.1.2"))
					algorithm = "AES-128-CBC";
				else if (oidEncr.equals("1.2.840.113549.3.7"))
					algorithm = "DES-EDE3-CBC";
				else
					throw new CodedException(271, "Cannot open certificate store: The specified encryption algorithm is not supported for PBES2, " + "oid=" + oidEncr);

				byte[] dc = Pkcs12Util.decryptPbes2(data, passphrase, algorithm, salt, false, prf, iterations, iv);
				return dc;
			}
			else
			{
				throw new CodedException(271, "Cannot open certificate store: The specified hash algorithm is not supported for PBES2, " + "oid=" + oidPrf);
			}
		}
		else
		{
			int keySize = 0;

			if (oid.equals("1.2.840.113549.1.12.1.1"))
				keySize = 128;
			else if (oid.equals("1.2.840.113549.1.12.1.2"))
				keySize = 40;
			else if (oid.equals("1.2.840.113549.1.12.1.3"))
				keySize = 192;
			else if (oid.equals("1.2.840.113549.1.12.1.4"))
				keySize = 128;
			else if (oid.equals("1.2.840.113549.1.12.1.5"))
				keySize = 128;
			else if (oid.equals("1.2.840.113549.1.12.1.6"))
				keySize = 40;

			byte[] pq = p.encode();

			FirstStageTransform pbe = new FirstStageTransform();
			pbe.decode(pq);
			PbeKeyDerivation pd = new PbeKeyDerivation();
			pd.setSalt(pbe.firstStage.value);
			pd.setHashAlgorithm("SHA1");
			pd.setPassword(passphrase);

			try
			{
				byte[] key = pd.deriveKey(pbe.secondStage.intValue, keySize / 8);
				byte[] iv = pd.deriveIv(pbe.secondStage.intValue, 8);
				BlockCipher cf = null;

				if (oid.equals("1.2.840.113549.1.12.1.1") || oid.equals("1.2.840.113549.1.12.1.2"))
				{
					if (fipsMode)
						throw new KdfException("Error decrypting. RC4 is not supported in FIPS compliance mode.");
					return Rc4Cipher.decrypt(data, key);
				}
				else if (oid.equals("1.2.840.113549.1.12.1.3") || oid.equals("1.2.840.113549.1.12.1.4"))
				{
					cf = ByteUtil.createCipher("3des");
					ByteUtil.setMode(cf, 2);
					ByteUtil.setPadding(cf, 1);

					return cf.init(key, iv).process(data, 0, data.length);
				}
				else if (oid.equals("1.2.840.113549.1.12.1.5") || oid.equals("1.2.840.113549.1.12.1.6"))
				{
					cf = ByteUtil.createCipher("rc2");

					ByteUtil.setMode(cf, 2);
					ByteUtil.setPadding(cf, 1);
					ByteUtil.setKeySize(cf, keySize);

					return cf.init(key, iv).process(data, 0, data.length);
				}
				else
				{
					return BaseStore.EMPTY_BYTES; // unknown algorithm
				}

			}
			catch (Exception e)
			{
				throw new CodedException(e, 271, "Cannot open certificate store: The specified password is not correct.");
			}

		}

	}

	@Override
	public void importKey(String passwd)
	{
		throw new CodedException(702, "Not implemented.");
	}

	private KeyEntry findEntry(String id)
	{
		for (int i = 0; i < entries2.size(); i++)
		{
			KeyEntry k = (KeyEntry)entries2.get(i);
			if (k.alias.equals(id))
				return k;
		}
		return null;
	}

	@Override
	public String getPrivateKeyPem(String id, String password)
	{
		KeyEntry k = findEntry(id);

		if (k == null)
			throw new CodedException(289, "Unable to parse private key");

		try
		{

			byte[] p = decodePrivateKeyBytes(k.key);

			if (keyAlgorithm.equals("1.2.840.113549.1.1.1"))
			{
				return StringCodec.asString(StringCodec.toPem(p, "PRIVATE KEY"));
			}
			else if (keyAlgorithm.equals("1.2.840.10040.4.1"))
			{
				return StringCodec.asString(StringCodec.toPem(p, "DSA PRIVATE KEY"));
			}
			else if (keyAlgorithm.equals("1.2.840.10045.2.1") || keyAlgorithm.equals("1.3.101.112") // ed25519
					|| keyAlgorithm.equals("1.3.101.113")) // ed448
			{
				return StringCodec.asString(StringCodec.toPem(p, "PRIVATE KEY"));
			}
			else
			{
				return "";
			}
		}
		catch (Exception e)
		{
			throw new CodedException(289, "Unable to parse private key");
		}
	}

	private byte[] decodePrivateKeyBytes(KeyDecryptor k)
	{
		byte[] pb = null;
		if (k != null)
		{
			String oid = k.encryptionAlgorithm.algorithm.id;
			Codec p = k.encryptionAlgorithm.parameters;
			pb = k.encryptedData.value;
			pb = decryptWithFallback(pb, oid, p);
		}

		PrivateKeyInfo pk = new PrivateKeyInfo();
		pk.decode(pb);
		keyAlgorithm = pk.privateKeyAlgorithm.algorithm.id;
		if (keyAlgorithm.equals("1.2.840.113549.1.1.1"))
		{
			byte[] bb2 = StringCodec.copy(pk.privateKey.value);
			PrivateKeyInfo pk2 = new PrivateKeyInfo();
			pk2.version.intValue = 0;
			pk2.privateKeyAlgorithm.algorithm.id = keyAlgorithm;
			pk2.privateKey.value = bb2;
			return StringCodec.copy(pk2.encode());
		}
		else if (keyAlgorithm.equals("1.2.840.10040.4.1"))
			return StringCodec.copy(pb);
		else if (keyAlgorithm.equals("1.2.840.10045.2.1") || keyAlgorithm.equals("1.3.101.112") || keyAlgorithm.equals("1.3.101.113"))
			return StringCodec.copy(pb);
		else
			return null;
	}

	@Override
	public boolean hasPrivateKey(String id)
	{
		return findEntry(id) != null;
	}

	@Override
	public String getEncryptionAlgorithm(String id)
	{
		KeyEntry k = findEntry(id);
		return k == null ? "" : k.friendlyName;
	}

	@Override
	public int getKeyType()
	{
		if (entries2.size() > 0)
		{
			KeyEntry k = (KeyEntry)entries2.get(0);
			byte[] pb = null;
			KeyDecryptor key = k.key;
			String oid = key.encryptionAlgorithm.algorithm.id;
			Codec p = key.encryptionAlgorithm.parameters;
			byte[] p2 = key.encryptedData.value;
			pb = decryptWithFallback(p2, oid, p);
			PrivateKeyInfo pk = new PrivateKeyInfo();
			pk.decode(pb);
			keyAlgorithm = pk.privateKeyAlgorithm.algorithm.id;
			if (keyAlgorithm.equals("1.2.840.113549.1.1.1"))
				return 1;
			if (keyAlgorithm.equals("1.2.840.10040.4.1"))
				return 2;
		}
		return -1;
	}

	@Override
	public PrivateKey getPrivateKey(String id, String password)
	{

		KeyEntry k = findEntry(id);

		if (k == null)
			throw new CodedException(289, "Unable to parse private key");

		try
		{

			byte[] pb = null;
			if (k.key != null)
			{
				String oid = k.key.encryptionAlgorithm.algorithm.id;
				Codec p = k.key.encryptionAlgorithm.parameters;
				byte[] p2 = k.key.encryptedData.value;

				pb = decryptWithFallback(p2, oid, p);
			}

			PrivateKeyInfo pk = new PrivateKeyInfo();
			pk.decode(pb);
			keyAlgorithm = pk.privateKeyAlgorithm.algorithm.id;

			if (keyAlgorithm.equals("1.2.840.113549.1.1.1"))
			{
				RsaPrivateKeyStruct rsa = new RsaPrivateKeyStruct();
				rsa.decode(pk.privateKey.value);
				BigInteger modulus = new BigInteger(1, rsa.modulus.value);
				BigInteger publicExponent = new BigInteger(1, rsa.publicExponent.value);
				BigInteger privateExponent = new BigInteger(1, rsa.privateExponent.value);
				BigInteger primeP = new BigInteger(1, rsa.primeP.value);
				BigInteger primeQ = new BigInteger(1, rsa.primeQ.value);
				BigInteger primeExponentP = new BigInteger(1, rsa.primeExponentP.value);
				BigInteger primeExponentQ = new BigInteger(1, rsa.primeExponentQ.value);
				BigInteger crtCoefficient = new BigInteger(1, rsa.crtCoefficient.value);

				RSAPrivateCrtKeySpec privateKeySpec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP,
						primeExponentQ, crtCoefficient);
				return KeyFactory.getInstance("RSA").generatePrivate(privateKeySpec);
			}
			else if (keyAlgorithm.equals("1.2.840.10040.4.1"))
			{
				DsaParams p = new DsaParams();
				p.decode(pk.privateKeyAlgorithm.parameters.encode());
				DsaPrivateValue d = new DsaPrivateValue();
				d.decode(pk.privateKey.value);

				BigInteger privateExponent = new BigInteger(1, d.value);
				BigInteger primeP = new BigInteger(1, p.prime.value);
				BigInteger primeQ = new BigInteger(1, p.subprime.value);
				BigInteger base = new BigInteger(1, p.base.value);

				DSAPrivateKeySpec privateKeySpec = new DSAPrivateKeySpec(privateExponent, primeP, primeQ, base);
				return KeyFactory.getInstance("DSA").generatePrivate(privateKeySpec);
			}
			else if (keyAlgorithm.equals("1.2.840.10045.2.1"))
			{
				return new EcPrivateKey(pb, null).toPrivateKey();
			}
			else if (keyAlgorithm.equals("1.3.101.112") || keyAlgorithm.equals("1.3.101.113")) // ed25519 or ed448
			{
				return new EdPrivateKey(pb, null).toPrivateKey();
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			throw new CodedException(289, "Unable to parse private key");
		}
	}

	@Override
	public void saveEntries(KeyStoreWriter writer) throws Exception
	{
		for (int i = 0; i < entries.size(); i++)
		{
			CertificateHolder c = ((CertEntry)entries.get(i)).certificate;
			writer.addCertificate(StringCodec.toPem(encodeCertificate(c), "CERTIFICATE"), getSubject(c), getIssuer(c), getSerialNumber(c),
					hasPrivateKey(((CertEntry)entries.get(i)).keyId));
		}
	}

	/**
	 * Gets the public key of the certificate that matches the id or the hash.
	 * 
	 * @param id
	 *            a part of the certificate subject, or "*" for any certificate.
	 * @param hash
	 *            the hash to match against the encoded certificate.
	 * @return the public key, null if not found.
	 */
	@Override
	public PublicKey getPublicKey(String id, byte[] hash)
	{
		CertEntry c = null;
		for (int i = 0; i < entries.size(); i++)
		{
			CertEntry ce = (CertEntry)entries.get(i);
			if (id.equals("*"))
				c = ce;
			else if (getSubject(ce.certificate).indexOf(id) > -1)
				c = ce;

			if (StringCodec.matches(hash, encodeCertificate(ce.certificate)))
				c = ce;

		}

		if (c == null)
			return null;
		return toPublicKey(c.certificate);
	}

	@Override
	public void setEntry(String x, int u, int y, int keyLen, Certificate2 signatureAlgorithm, CertificateInfo signedValuePath, Vector keyAlias, String alias,
			int certificateVersion, String oldAlias, String newAlias)
	{
		try
		{
			byte[] bb = Pkcs12Util.encodeStore(x, u, passphrase, y, keyLen, signatureAlgorithm, signedValuePath, keyAlias, certificateVersion, oldAlias, newAlias);
			if (type == 2)
			{
				FileOutputStream fout = new FileOutputStream(StringCodec.toText(data));
				fout.write(bb);
				fout.close();
			}
			else
				data = StringCodec.copy(bb);
		}
		catch (Exception e)
		{
			throw new CodedException(291, CodedException.messageOf(e));
		}
	}
}
