/*
 * Reads a PKCS#12 store from bytes or from a file, splits it into certificate entries and
 * still-encrypted private key bags, and decrypts keys only when a key method asks for one. load
 * records the password, input and format, then loadAuthSafe walks each content item, decrypting
 * encrypted items through decryptWithFallback and decryptPbe before loadSafeBags files each bag.
 * Key lookups go through findKeyBag by the text form of the local key id. The algorithm of the
 * last decrypted key is kept in keyOid, which getPrivateKeyPem reads right after extractKeyBytes
 * sets it. setEntry builds a new store and either rewrites the source file or replaces the
 * in-memory bytes.
 */
package DordeNor;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Vector;

/**
 * Holds two lists filled by load: certificate entries in the inherited entries list and key bags
 * here; both are only appended to, and nothing in this class clears them.
 */
public class Pkcs12KeyStore extends CertificateStore {
  /**
   * Algorithm OID of the most recently decrypted private key, written by extractKeyBytes,
   * getKeyType and getPrivateKey; it stays empty until one of them runs.
   */
  private String keyOid = "";
  /**
   * KeyBag objects whose bagValue is still encrypted; each key method decrypts its bag again every
   * time it is called.
   */
  private java.util.Vector keyBags = new java.util.Vector();

  protected Pkcs12KeyStore() {
  }

  /**
   * this.data keeps the caller's input as given, so for format 2 it holds the file path that
   * setEntry later writes to, not the file contents. Empty input, or a file read that yields null
   * or no bytes, returns without loading anything and without error. Any CryptoException2 from
   * parsing is rewrapped with a message covering both a bad format and a wrong password.
   */
  @Override
  public void load(int format, byte[] data, String password) {
    // Parse data
    this.password = password;
    this.data = EncodingUtil.copy(data);
    this.type = format;
    // Format 2: the data holds the path of the file to read
    if (format == 2) {
      byte[] data2 = KeyStoreUtil.readFile(EncodingUtil.toText(data));
      if (data2 == null || data2.length == 0) {
        // Nothing to load
        return;
      }
      data = data2;
    }
    else {
      if (data.length == 0) {
        // Nothing to load
        return;
      }
    }
    // Only input that isBinary rejects is text-decoded first; binary input goes straight to
    // loadAuthSafe.
    if (!EncodingUtil.isBinary(data)) {
      // Decode the text form
      data = EncodingUtil.decode(1, data);
    }
    try {
      loadAuthSafe(data);
    }
    catch (CryptoException2 e) {
      throw new CryptoException2(e, "Cannot open certificate store: Invalid format or the specified password is not correct.");
    }
  }

  /**
   * If the outer content is not a plain byte packet, the list stays empty and the loop loads
   * nothing. Items whose content is neither bytes nor a PacketEncoder are skipped.
   */
  private void loadAuthSafe(byte[] authSafeData) throws CryptoException2 {
    PfxData contentInfo = new PfxData();
    {
      contentInfo.decode(authSafeData);
    }
    ContentInfoList authSafe = new ContentInfoList();
    if (contentInfo.authSafe.content.value instanceof BytesPacket) {
      authSafe.decode(((BytesPacket)contentInfo.authSafe.content.value).value);
    }
    for (int x = 0; x < authSafe.size(); x++) {
      ContentInfo entry = (ContentInfo)authSafe.get(x);
      if (entry.content.value instanceof BytesPacket) {
        loadSafeBags(((BytesPacket)entry.content.value).value);
      }
      else if (entry.content.value instanceof PacketEncoder) {
        PacketEncoder encryptedData = (PacketEncoder)entry.content.value;
        // Each encrypted item names its own PBE algorithm and parameters, so items in one store
        // may use different schemes.
        String algorithm = encryptedData.trailer.algorithm.id.oid;
        AsnElement algorithmParams = encryptedData.trailer.algorithm.params;
        loadSafeBags(decryptWithFallback(encryptedData.trailer.content.value, algorithm, algorithmParams));
      }
    }
  }

  /**
   * Bags are sorted by the class of their value: certificate bags become CertificateEntry objects
   * with the subject as alias, key bags are kept encrypted in keyBags, and any other bag is
   * ignored.
   */
  private void loadSafeBags(byte[] safeBagsData) {
    SafeBagList safeBags = new SafeBagList();
    {
      safeBags.decode(safeBagsData);
    }
    for (int y = 0; y < safeBags.size(); y++) {
      ContentInfoHandler safeBag = (ContentInfoHandler)safeBags.get(y);
      if (safeBag.hash.value instanceof CertBagValue) {
        CertBagValue certBag = (CertBagValue)safeBag.hash.value;
        // Only bags whose type is the PKCS#9 X.509 certificate identifier are decoded; other
        // certificate types are dropped.
        if (certBag.oid.oid.equals("1.2.840.113549.1.9.22.1")) {
          CertificateHolder cer = new CertificateHolder();
          {
            cer.decode(((BytesPacket)certBag.value.value).value);
          }
          CertificateEntry entry = new CertificateEntry();
          // The local key id links this certificate to the key bag carrying the same id;
          // findAttribute returns an empty string when the bag has no such attribute.
          entry.keyId = findAttribute(safeBag.length.elements, "1.2.840.113549.1.9.21");
          entry.friendlyName = findAttribute(safeBag.length.elements, "1.2.840.113549.1.9.20");
          entry.certificate = cer;
          entry.alias = getSubject(cer);
          this.entries.add(entry);
        }
      }
      else if (safeBag.hash.value instanceof KeyBagValue) {
        KeyBag key = new KeyBag();
        key.keyId = findAttribute(safeBag.length.elements, "1.2.840.113549.1.9.21");
        key.friendlyName = findAttribute(safeBag.length.elements, "1.2.840.113549.1.9.20");
        key.bagValue = (KeyBagValue)safeBag.hash.value;
        this.keyBags.add(key);
      }
    }
  }

  /**
   * Returns the value of the first attribute with the given OID whose first value has the expected
   * tag. The local key id must be an OCTET STRING (tag 4) and comes back encoded as text; the
   * friendly name must be a BMPString (tag 30) and is decoded as UTF-16BE. A matching OID with any
   * other tag, or no match at all, yields an empty string.
   */
  private String findAttribute(java.util.Vector attributes, String name) {
    for (int i = 0; i < attributes.size(); i++) {
      CmsAttribute attr = (CmsAttribute)attributes.get(i);
      if (attr.oid.oid.equals(name)) {
        AsnElement value = attr.values.get(0);
        byte[] bytes = value.value;
        if (name.equals("1.2.840.113549.1.9.21") && value.tag == 4) {
          return "" + EncodingUtil.encode(bytes, 0, bytes.length);
        }
        else if (name.equals("1.2.840.113549.1.9.20") && value.tag == 30) {
          String s = EncodingUtil.decodeString(bytes, "UTF-16BE");
          // Trailing U+0000 characters are stripped, so a name stored as "abc\0" comes back as
          // "abc".
          while (s.length() > 0 && s.charAt(s.length() - 1) == 0) {
            s = s.substring(0, s.length() - 1);
          }
          return s;
        }
      }
    }
    return "";
  }

  /**
   * The loop visits every entry and the last match wins: "*" matches all, otherwise a subject
   * containing commonName matches, and a thumbprint match also sets the choice. With entry A
   * matching by thumbprint and a later entry B matching by name, B is used. No match gives an
   * empty string; otherwise the result is getKeyAlgorithm of the chosen certificate.
   */
  @Override
  public String getPublicKeyPem(String commonName, byte[] thumbprint) {
    CertificateEntry choice = null;
    for (int x = 0; x < this.entries.size(); x++) {
      CertificateEntry entry = (CertificateEntry)this.entries.get(x);
      if (commonName.equals("*")) {
        choice = entry;
      }
      else if (getSubject(entry.certificate).indexOf(commonName) > -1) {
        choice = entry;
      }
      if (EncodingUtil.bytesEqual(thumbprint, thumbprintOf(entry.certificate))) {
        choice = entry;
      }
    }
    return choice == null ? "" : getKeyAlgorithm(choice.certificate);
  }

  /**
   * Decrypts once with the current password. Only when that password is "" or "\0" and the output
   * is not valid DER is a second try made with the other of those two, and its output is kept only
   * if it is valid DER. Example: password "" yielding garbage is retried with "\0". An exception
   * from the first try propagates; one from the second returns the first output.
   */
  private byte[] decryptWithFallback(byte[] encryptedData, String algorithm, AsnElement algorithmParams) {
    byte[] decryptedValue = decryptPbe(encryptedData, algorithm, algorithmParams);
    if ((this.password.equals("") || this.password.equals("\0")) && !DerReader.isValid(decryptedValue)) {
      // Try the other form of the empty password
      String oldPassword = this.password;
      try {
        this.password = (this.password.equals("") ? "\0" : "");
        byte[] newValue = decryptPbe(encryptedData, algorithm, algorithmParams);
        if (DerReader.isValid(newValue)) {
          decryptedValue = newValue;
        }
      }
      catch (Exception ex) {
        return decryptedValue;
      }
      finally {
        // Restores the field on every path, since decryptPbe reads this.password rather than
        // taking the password as an argument.
        this.password = oldPassword;
      }
    }
    return decryptedValue;
  }

  /**
   * The PBES2 branch accepts only an HMAC-SHA256 PRF with AES-256, AES-128 or triple-DES CBC and
   * throws code 271 for anything else. Every other OID goes through the PKCS#12 SHA-1 key
   * derivation and a cipher picked by the same OID.
   */
  private byte[] decryptPbe(byte[] encryptedData, String algorithm, AsnElement algorithmParams) {
    if (algorithm.equals("1.2.840.113549.1.5.13")) {
      // PBES2
      DerReader asn = new DerReader(algorithmParams.value);
      // Child 0 of the outer sequence is the KDF identifier, whose child 1 is the KDF parameter
      // sequence; child 1 of the outer sequence is the encryption scheme with its IV.
      DerReader kdfParams = asn.get(0).get(1);
      byte[] salt = kdfParams.getValue();
      int iterationCount = kdfParams.getInt();
      // Taking the last child reaches the PRF identifier even when an optional key length field
      // sits before it.
      String hashAlgorithm = kdfParams.lastChild().getOid();
      DerReader encryptionParams = asn.get(1);
      String encryptionAlgorithm = encryptionParams.getOid();
      byte[] iv = encryptionParams.getValue();
      if (hashAlgorithm.equals("1.2.840.113549.2.9")) {
        // HMAC-SHA256
        String encAlgCode = "";
        if (encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.42")) {
          // aes256
          encAlgCode = "AES-256-CBC";
        }
        else if (encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.2")) {
          // aes128
          encAlgCode = "AES-128-CBC";
        }
        else if (encryptionAlgorithm.equals("1.2.840.113549.3.7")) {
          // 3des
          encAlgCode = "DES-EDE3-CBC";
        }
        else {
          throw new CryptoException2(271, "Cannot open certificate store: The specified encryption algorithm is not supported for PBES2, oid=" + encryptionAlgorithm);
        }
        return KeyStoreUtil.decryptPbes2(encryptedData, password, encAlgCode, salt, false, "hmacsha256", iterationCount, iv);
      }
      else {
        throw new CryptoException2(271, "Cannot open certificate store: The specified hash algorithm is not supported for PBES2, oid=" + hashAlgorithm);
      }
    }
    else {
      // Key length in bits per PKCS#12 PBE OID, divided by 8 for the derived key size: 192 gives a
      // 24-byte triple-DES key and 40 gives a 5-byte key. An OID not listed leaves 0, matches none
      // of the cipher branches below, and ends at EMPTY_BYTES or, if derivation throws, the code
      // 271 error.
      int keyLength = 0;
      if (algorithm.equals("1.2.840.113549.1.12.1.1")) {
        keyLength = 128;
      }
      else if (algorithm.equals("1.2.840.113549.1.12.1.2")) {
        keyLength = 40;
      }
      else if (algorithm.equals("1.2.840.113549.1.12.1.3")) {
        keyLength = 192;
      }
      else if (algorithm.equals("1.2.840.113549.1.12.1.4")) {
        keyLength = 128;
      }
      else if (algorithm.equals("1.2.840.113549.1.12.1.5")) {
        keyLength = 128;
      }
      else if (algorithm.equals("1.2.840.113549.1.12.1.6")) {
        keyLength = 40;
      }
      // The parameters are re-encoded and decoded as a pair: firstStage supplies the salt and
      // secondStage.number the iteration count used for both derivations below.
      byte[] keyParameters = algorithmParams.encode();
      FirstStageTransform params = new FirstStageTransform();
      {
        params.decode(keyParameters);
      }
      KeyDeriver key = new KeyDeriver();
      key.setSalt(params.firstStage.value);
      key.setAlgorithm("SHA1");
      key.setPassword(password);
      try {
        byte[] pbeKey = key.deriveKeyType1(params.secondStage.number, (keyLength / 8));
        // An 8-byte IV is derived for every scheme, matching the 64-bit block of triple-DES and
        // RC2; the RC4 branches do not use it.
        byte[] pbeIV = key.deriveKeyType2(params.secondStage.number, 8);
        BlockCipher cipher = null;
        if (algorithm.equals("1.2.840.113549.1.12.1.1")) {
          // pbeWithSHAAnd128BitRC4
          if (fipsMode) {
            throw new CryptoException("Error decrypting. RC4 is not supported in FIPS compliance mode.");
          }
          return Rc4Cipher.decrypt(encryptedData, pbeKey);
        }
        else if (algorithm.equals("1.2.840.113549.1.12.1.2")) {
          // pbeWithSHAAnd40BitRC4
          if (fipsMode) {
            throw new CryptoException("Error decrypting. RC4 is not supported in FIPS compliance mode.");
          }
          return Rc4Cipher.decrypt(encryptedData, pbeKey);
        }
        else if (algorithm.equals("1.2.840.113549.1.12.1.3")) {
          // pbeWithSHAAnd3-KeyTripleDES-CBC
          cipher = CipherFactory.create("3des");
          CipherFactory.setMode(cipher, 2);
          CipherFactory.setPadding(cipher, 1);
          return cipher.createDecryptor(pbeKey, pbeIV).transform(encryptedData, 0, encryptedData.length);
        }
        else if (algorithm.equals("1.2.840.113549.1.12.1.4")) {
          // pbeWithSHAAnd2-KeyTripleDES-CBC
          cipher = CipherFactory.create("3des");
          CipherFactory.setMode(cipher, 2);
          CipherFactory.setPadding(cipher, 1);
          return cipher.createDecryptor(pbeKey, pbeIV).transform(encryptedData, 0, encryptedData.length);
        }
        else if (algorithm.equals("1.2.840.113549.1.12.1.5")) {
          // pbeWithSHAAnd128BitRC2-CBC
          cipher = CipherFactory.create("rc2");
          CipherFactory.setMode(cipher, 2);
          CipherFactory.setPadding(cipher, 1);
          // RC2 takes its effective key bits as a separate setting, here equal to the 128-bit
          // derived key.
          CipherFactory.setKeyBits(cipher, 128);
          return cipher.createDecryptor(pbeKey, pbeIV).transform(encryptedData, 0, encryptedData.length);
        }
        else if (algorithm.equals("1.2.840.113549.1.12.1.6")) {
          // pbeWithSHAAnd40BitRC2-CBC
          cipher = CipherFactory.create("rc2");
          CipherFactory.setMode(cipher, 2);
          CipherFactory.setPadding(cipher, 1);
          CipherFactory.setKeyBits(cipher, 40);
          return cipher.createDecryptor(pbeKey, pbeIV).transform(encryptedData, 0, encryptedData.length);
        }
        return EMPTY_BYTES;
      }
      catch (Exception ex) {
        // Any failure in derivation or decryption surfaces as code 271 with the original exception
        // attached.
        throw new CryptoException2(ex, 271, "Cannot open certificate store: The specified password is not correct.");
      }
    }
  }

  @Override
  public void importKey(String password) {
    throw new CryptoException2(702, "Not implemented.");
  }

  /**
   * Compares with equals against the text-encoded local key id stored by loadSafeBags and returns
   * the first bag in load order; a bag without that attribute has keyId "" and so matches an empty
   * thumbprint.
   */
  private KeyBag findKeyBag(String thumbprint) {
    for (int x = 0; x < this.keyBags.size(); x++) {
      KeyBag bag = (KeyBag)this.keyBags.get(x);
      if (bag.keyId.equals(thumbprint)) {
        return bag;
      }
    }
    return null;
  }

  /**
   * extractKeyBytes must run first because it sets keyOid, which picks the PEM label: RSA, EC,
   * Ed25519 and Ed448 keys get "PRIVATE KEY" and DSA keys get "DSA PRIVATE KEY". An unknown key
   * type gives an empty string; a missing bag or any exception gives code 289.
   */
  @Override
  public String getPrivateKeyPem(String thumbprint, String oldPassword) {
    KeyBag bag = findKeyBag(thumbprint);
    if (bag == null) {
      throw new CryptoException2(289, "Unable to parse private key");
    }
    try {
      byte[] bytes = extractKeyBytes(bag.bagValue);
      if (keyOid.equals("1.2.840.113549.1.1.1")) {
        return EncodingUtil.toText(EncodingUtil.toPem(bytes, "PRIVATE KEY"));
      }
      else if (keyOid.equals("1.2.840.10040.4.1")) {
        return EncodingUtil.toText(EncodingUtil.toPem(bytes, "DSA PRIVATE KEY"));
      }
      else if (keyOid.equals("1.2.840.10045.2.1") || keyOid.equals("1.3.101.112") || keyOid.equals("1.3.101.113")) {
        return EncodingUtil.toText(EncodingUtil.toPem(bytes, "PRIVATE KEY"));
      }
      else {
        // Unknown key type
        return "";
      }
    }
    catch (Exception ex) {
      throw new CryptoException2(289, "Unable to parse private key");
    }
  }

  /**
   * Decrypts the bag, decodes the PrivateKeyInfo and records its algorithm in keyOid as a side
   * effect. RSA keys are re-encoded; DSA, EC and EdDSA keys return the decrypted bytes unchanged;
   * any other type returns null.
   */
  private byte[] extractKeyBytes(KeyBagValue value) {
    byte[] bytes = null;
    if (value != null) {
      String algorithm = value.algorithm.id.oid;
      AsnElement algorithmParams = value.algorithm.params;
      bytes = decryptWithFallback(value.encryptedData.value, algorithm, algorithmParams);
    }
    PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
    {
      privateKeyInfo.decode(bytes);
    }
    keyOid = privateKeyInfo.algorithm.id.oid;
    if (keyOid.equals("1.2.840.113549.1.1.1")) {
      byte[] pk = EncodingUtil.copy(privateKeyInfo.privateKey.value);
      PrivateKeyInfo privateKeyInfo2 = new PrivateKeyInfo();
      // Only version 0, the OID and the inner key are carried into the new structure; every other
      // field keeps the new object's defaults.
      privateKeyInfo2.version.number = 0;
      privateKeyInfo2.algorithm.id.oid = keyOid;
      privateKeyInfo2.privateKey.value = pk;
      return EncodingUtil.copy(privateKeyInfo2.encode());
    }
    else if (keyOid.equals("1.2.840.10040.4.1")) {
      return EncodingUtil.copy(bytes);
    }
    else if (keyOid.equals("1.2.840.10045.2.1") || keyOid.equals("1.3.101.112") || keyOid.equals("1.3.101.113")) {
      return EncodingUtil.copy(bytes);
    }
    // Unknown key type
    return null;
  }

  @Override
  public boolean hasPrivateKey(String thumbprint) {
    return findKeyBag(thumbprint) != null;
  }

  @Override
  public String getEncryptionAlgorithm(String thumbprint) {
    KeyBag alias = findKeyBag(thumbprint);
    // Returns the friendly name of the matching key bag, or an empty string when no bag has that
    // id.
    return alias == null ? "" : alias.friendlyName;
  }

  @Override
  public int getKeyType() {
    // Key type of the first key bag: 1 for RSA, 2 for DSA, -1 otherwise
    if (this.keyBags.size() > 0) {
      // Each call decrypts the first bag again and overwrites keyOid; an empty list skips
      // decryption entirely.
      KeyBagValue value = ((KeyBag)this.keyBags.get(0)).bagValue;
      byte[] bytes = null;
      String algorithm = value.algorithm.id.oid;
      AsnElement algorithmParams = value.algorithm.params;
      bytes = decryptWithFallback(value.encryptedData.value, algorithm, algorithmParams);
      PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
      {
        privateKeyInfo.decode(bytes);
      }
      keyOid = privateKeyInfo.algorithm.id.oid;
      if (keyOid.equals("1.2.840.113549.1.1.1")) {
        return 1;
      }
      else if (keyOid.equals("1.2.840.10040.4.1")) {
        return 2;
      }
    }
    return -1;
  }

  /**
   * Decrypts the bag and builds a JCA key from its algorithm: RSA from the CRT fields, DSA from
   * the parameters and private value, EC and EdDSA through holder classes given the whole PKCS#8
   * bytes. Unknown types give null; a missing bag or any failure, including a KeyFactory error,
   * gives code 289.
   */
  @Override
  public PrivateKey getPrivateKey(String thumbprint, String oldPassword) {
    KeyBag bag = findKeyBag(thumbprint);
    if (bag == null) {
      throw new CryptoException2(289, "Unable to parse private key");
    }
    try {
      byte[] bytes = null;
      if (bag.bagValue != null) {
        String algorithm = bag.bagValue.algorithm.id.oid;
        AsnElement algorithmParams = bag.bagValue.algorithm.params;
        bytes = decryptWithFallback(bag.bagValue.encryptedData.value, algorithm, algorithmParams);
      }
      PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
      {
        privateKeyInfo.decode(bytes);
      }
      keyOid = privateKeyInfo.algorithm.id.oid;
      if (keyOid.equals("1.2.840.113549.1.1.1")) {
        // RSA key
        RsaPrivateKey key = new RsaPrivateKey();
        {
          key.decode(privateKeyInfo.privateKey.value);
        }
        // Each field is read with signum 1 so unsigned big-endian bytes stay positive; bytes
        // {0x80} give 128, not -128.
        BigInteger modulus = new BigInteger(1, key.modulus.value);
        BigInteger publicKeyExponent = new BigInteger(1, key.publicExponent.value);
        BigInteger privateKeyExponent = new BigInteger(1, key.privateExponent.value);
        BigInteger prime1 = new BigInteger(1, key.prime1.value);
        BigInteger prime2 = new BigInteger(1, key.prime2.value);
        BigInteger exponent1 = new BigInteger(1, key.exponent1.value);
        BigInteger exponent2 = new BigInteger(1, key.exponent2.value);
        BigInteger coefficient = new BigInteger(1, key.coefficient.value);
        java.security.spec.RSAPrivateCrtKeySpec keySpec = new java.security.spec.RSAPrivateCrtKeySpec(modulus, publicKeyExponent, privateKeyExponent, prime1, prime2, exponent1, exponent2, coefficient);
        return java.security.KeyFactory.getInstance("RSA").generatePrivate(keySpec);
      }
      else if (keyOid.equals("1.2.840.10040.4.1")) {
        // DSA key
        DsaParams parameters = new DsaParams();
        {
          // DSA p, q and g come from the AlgorithmIdentifier parameters, because the private key
          // octets hold only x as an INTEGER.
          parameters.decode(privateKeyInfo.algorithm.params.encode());
        }
        Asn1Integer key = new Asn1Integer();
        {
          key.decode(privateKeyInfo.privateKey.value);
        }
        BigInteger x = new BigInteger(1, key.value);
        BigInteger p = new BigInteger(1, parameters.p.value);
        BigInteger q = new BigInteger(1, parameters.q.value);
        BigInteger g = new BigInteger(1, parameters.g.value);
        java.security.spec.DSAPrivateKeySpec keySpec = new java.security.spec.DSAPrivateKeySpec(x, p, q, g);
        return java.security.KeyFactory.getInstance("DSA").generatePrivate(keySpec);
      }
      else if (keyOid.equals("1.2.840.10045.2.1")) {
        // EC key
        return new Pkcs8EcPrivateKeyHolder(bytes, null).getPrivateKey();
      }
      else if (keyOid.equals("1.3.101.112") || keyOid.equals("1.3.101.113")) {
        // Ed25519 or Ed448 key
        return new EdDsaPrivateKeyHolder(bytes, null).getPrivateKey();
      }
      else {
        return null;
      }
    }
    catch (Exception ex) {
      throw new CryptoException2(289, "Unable to parse private key");
    }
  }

  /**
   * Passes each certificate in load order as PEM with its subject, issuer and serial, plus whether
   * a key bag shares its local key id; an entry with no key id is checked against bags with an
   * empty id.
   */
  @Override
  public void saveEntries(CertificateSink writer) throws Exception {
    for (int x = 0; x < this.entries.size(); x++) {
      CertificateHolder choice = ((CertificateEntry)this.entries.get(x)).certificate;
      writer.add(EncodingUtil.toPem(encodeCertificate(choice), "CERTIFICATE"),
                                            getSubject(choice),
                                            getIssuer(choice),
                                            getSerialNumber(choice),
                                            hasPrivateKey(((CertificateEntry)this.entries.get(x)).keyId));
    }
  }

  /**
   * Uses the same last-match-wins choice as getPublicKeyPem, but returns toPublicKey of the chosen
   * certificate, or null when nothing matches.
   */
  @Override
  public PublicKey getPublicKey(String commonName, byte[] thumbprint) {
    CertificateEntry choice = null;
    for (int x = 0; x < this.entries.size(); x++) {
      CertificateEntry entry = (CertificateEntry)this.entries.get(x);
      if (commonName.equals("*")) {
        choice = entry;
      }
      else if (getSubject(entry.certificate).indexOf(commonName) > -1) {
        choice = entry;
      }
      if (EncodingUtil.bytesEqual(thumbprint, thumbprintOf(entry.certificate))) {
        choice = entry;
      }
    }
    if (choice == null) {
      return null;
    }
    else {
      return toPublicKey(choice.certificate);
    }
  }

  /**
   * Builds new PKCS#12 bytes with this.password as the store password. For format 2 they overwrite
   * the file whose path load kept in this.data; otherwise they replace this.data. The parsed
   * entries and key bags are not refreshed, and any failure becomes code 291 carrying the cause's
   * message.
   */
  @Override
  public void setEntry(String oldPassword, int encAlg, int hashAlg, int macAlg, Certificate2 certificate, CertificateInfo prot, Vector cer, String indent, int valueType, String key, String foldOid) {
    try {
      byte[] data2 = KeyStoreUtil.createPkcs12(oldPassword, encAlg, this.password, hashAlg, macAlg, certificate, prot, cer, valueType, key, foldOid);
      // Format 2: write back to the file named by the data
      if (this.type == 2) {
        java.io.FileOutputStream fs = new java.io.FileOutputStream(EncodingUtil.toText(this.data));
        fs.write(data2);
        fs.close();
      }
      else {
        this.data = EncodingUtil.copy(data2);
      }
    }
    catch (Exception ex) {
      throw new CryptoException2(291, CryptoException2.messageOf(ex));
    }
  }
  
}
