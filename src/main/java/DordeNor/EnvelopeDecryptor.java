/*
 * Decrypts a CMS enveloped-data message addressed to one of a list of certificates and writes the
 * plaintext to a ByteSink as it arrives. processInput passes raw bytes through a MIME filter and,
 * when compressed input is detected, an inflater, then feeds a ContentInfo parser; bytes the
 * parser has not consumed wait in chain for the next call. bufferData collects encrypted content,
 * and its first call runs initDecryption, which needs the parsed EnvelopedData: it picks a
 * recipient info, unwraps the content key with RSA and builds the cipher. decryptChunk always
 * holds back the last bytes so that doFinal, called last, can finish the cipher and remove
 * padding.
 */
package DordeNor;

import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

class EnvelopeDecryptor implements MessageDecryptor {
    /**
     * Candidate certificates for decryption; the constructor adds the first, and a match through
     * the configured serial or key id uses the last entry's private key.
     */
    private Vector recipients = new Vector();
    private ByteSink output = null;
    private ContentInfo parser = null;
    private CipherTransform cipher = null;

    // Text names assigned to relevant OIDs
    protected Hashtable oidNames = new Hashtable();

    /**
     * Ciphertext held back from decryption for the final call; buffer is one block long and only
     * its first bufferLength bytes are valid.
     */
    private int bufferLength = 0;
    private byte[] buffer = null;
    /**
     * Bytes the parser did not consume in the previous processInput call, prepended to the next
     * input.
     */
    private byte[] chain = new byte[0];

    /**
     * Encrypted bytes gathered by bufferData before decryption; a call that would overflow the
     * 65536-byte array triggers decryption of a larger joined array instead.
     */
    private int pendingCount = 0;
    private byte[] inputBuffer = new byte[65536];

    /**
     * True until the input has been checked for a compression header; headBuffer collects the
     * first 512 bytes for that check and becomes null afterwards.
     */
    private boolean needsInit = true;
    private ByteBuilder headBuffer = new ByteBuilder();
    private Decompressor inflater = null;
    private MimeFilter stream = new MimeFilter();

    // Encryption algorithm OID
    private String encryptionOid;

    // Recipient serial number taken from the configuration
    private String recipientSerial;
    private String digestName;

    private String recipientKeyId = "";
    private boolean strictRecipient = true;
    private boolean allowFallback = true;
    /**
     * Set when the content key could not be unwrapped and random bytes were used instead; doFinal
     * then ignores its final cipher error.
     */
    private boolean fallbackUsed = false;
    private boolean requireOaep = false;
    /**
     * Scratch buffer reused by decryptChunk to join held-back and new ciphertext.
     */
    private ByteBuilder tailBuffer = new ByteBuilder();

    private DecryptionListener callback;

    EnvelopeDecryptor(DecryptionListener callback,
                      ByteSink output,
                      Certificate2 recipient,
                      String recipientSerial,
                      String recipientKeyId,
                      boolean strictRecipient) {
        this.callback = callback;
        this.output = output;
        recipients.clear();
        recipients.add(recipient);
        parser = new ContentInfo(this);
        this.recipientSerial = recipientSerial;
        this.recipientKeyId = recipientKeyId;
        this.strictRecipient = strictRecipient;
        this.allowFallback = true;
        this.fallbackUsed = false;

        ArrayUtil.put(oidNames, "1.2.840.113549.1.9.1", "E");
        ArrayUtil.put(oidNames, "2.5.4.3", "CN");
        ArrayUtil.put(oidNames, "2.5.4.6", "C");
        ArrayUtil.put(oidNames, "2.5.4.7", "L");
        ArrayUtil.put(oidNames, "2.5.4.8", "S");
        ArrayUtil.put(oidNames, "2.5.4.9", "STREET");
        ArrayUtil.put(oidNames, "2.5.4.10", "O");
        ArrayUtil.put(oidNames, "2.5.4.11", "OU");
        ArrayUtil.put(oidNames, "2.5.4.12", "T");
        ArrayUtil.put(oidNames, "2.5.4.17", "PostalCode");

        // The recipient must have a private key (code 222 otherwise), and at least one of the
        // configured serial, the configured key id or the certificate's own serial must be
        // non-empty (code 201).
        if (recipient != null && recipient.isPrivateKeyAvailable()) {
            String recSerial = recipient.getSerialNumber();
            boolean noRecipientInfo =
                    (recipientSerial == null || recipientSerial.length() == 0) &&
                            (recipientKeyId == null || recipientKeyId.length() == 0) &&
                            (recSerial == null || recSerial.length() == 0);

            if (noRecipientInfo) {
                throw new CodedException(201,
                        "No recipient info could be matched with this certificate." +
                                "  Please select another certificate or set " +
                                "the RecipientCert configuration.");
            }
        } else {
            throw new CodedException(222,
                    "No digital id was specified.");
        }
    }

    public void addRecipient(Certificate2 recipient) {
        recipients.add(recipient);
    }

    /**
     * Returns the OID of the content encryption algorithm.
     */
    public String getAlgorithmOid() {
        return encryptionOid;
    }

    /**
     * Returns the name derived from the key encryption algorithm of the
     * recipient info that was used, or null if no message was decrypted.
     */
    public String getDigestAlgorithm() {
        return digestName;
    }

    /**
     * Resetting fallbackUsed here means the flag describes only decryption after this call.
     */
    public void setAllowFallback(boolean allowFallback) {
        this.allowFallback = allowFallback;
        this.fallbackUsed = false;
    }

    public boolean isFallbackUsed() {
        return fallbackUsed;
    }

    public void setRequireOaep(boolean requireOaep) {
        this.requireOaep = requireOaep;
    }

    public int processInput(byte[] buf, int i, int c) {
        // The MIME filter may hold data back; when it yields bytes, they replace the caller's
        // range, and an empty result returns 0 without reaching the parser.
        if (stream.filter(buf, i, c)) {
            buf = stream.output();
            i = stream.outputOffset();
            c = stream.outputLength();

            if (c == 0)
                return 0;

            // A compressed flag from the MIME filter creates the inflater directly and skips the
            // header sniffing below.
            if (inflater == null && stream.isCompressed()) {
                needsInit = false;
                inflater = new Decompressor();
            }
        }

        if (needsInit) {
            // Input is gathered until at least 512 bytes are available so the header check sees
            // enough data; smaller inputs return 0 and wait for more data or for doFinal.
            if (headBuffer != null) {
                headBuffer.append(buf, i, i + c);

                if (headBuffer.length() < 512) {
                    return 0;
                } else {
                    buf = headBuffer.toByteArray();
                    i = 0;
                    c = buf.length;
                    headBuffer = null;
                }
            }

            if (CompressionHeader.matches(buf, i, c)) {
                inflater = new Decompressor();
            }

            needsInit = false;
        }

        // Once an inflater exists, every later byte is inflated before parsing, so chain and the
        // parser only ever see decompressed data.
        if (inflater != null) {
            buf = inflater.inflateBytes(buf, i, c);
            i = 0;
            c = buf.length;
        }

        // Joins leftover bytes with the new data, e.g. 10 leftover and 100 new give 110; if the
        // parser consumes 90, the remaining 20 become the new chain.
        byte[] bigBuf = new byte[chain.length + c];
        System.arraycopy(chain, 0, bigBuf, 0, chain.length);
        System.arraycopy(buf, i, bigBuf, chain.length, c);

        i = parser.decode(bigBuf, 0);
        chain = new byte[bigBuf.length - i];
        System.arraycopy(bigBuf, i, chain, 0, bigBuf.length - i);

        // The count refers to the joined buffer, so it includes bytes carried over from earlier
        // calls.
        return i;
    }

    public void bufferData(byte[] buf, int off, int c) {
        // The first call builds the cipher, so the parser must already hold the EnvelopedData
        // header by then.
        if (cipher == null)
            initDecryption();

        // When pending and new bytes reach the buffer size, e.g. 65000 pending plus 600 new, all
        // 65600 are joined and decrypted at once; otherwise they are appended and wait.
        if (pendingCount + c >= inputBuffer.length) {
            byte[] newInputBuffer = new byte[pendingCount + c];
            System.arraycopy(inputBuffer, 0, newInputBuffer, 0,
                    pendingCount);
            System.arraycopy(buf, off, newInputBuffer, pendingCount, c);
            buf = newInputBuffer;
            off = 0;
            c = buf.length;

            decryptChunk(buf, off, c);
            pendingCount = 0;
        } else {
            System.arraycopy(buf, off, inputBuffer, pendingCount, c);
            pendingCount += c;
        }
    }

    // Checks if a distinguished name would match a particular recipient info.
    // The issuer name is prepended to x501Subject[0].
    private static boolean matchRecipient(String subject,
                                          IssuerAndSerialNumber recipient,
                                          Hashtable oidNames,
                                          String[] x501Subject) {
        // Return value
        boolean match = false;
        // Walks the issuer's RDNs; an RDN matches only when it has attributes and every value
        // occurs as a substring of subject, and the result is true if any single RDN matches.
        Vector rdns = recipient.issuer.encoder.elements;

        for (int i = 0; i < rdns.size(); i++) {
            Vector atvs = ((SequenceEncoder) rdns.get(i)).elements;
            boolean nodeMatch = atvs.size() > 0;

            for (int j = 0; j < atvs.size(); j++) {
                Asn1Rdn atv = (Asn1Rdn) atvs.get(j);
                String name = atv.type.oid;
                String value;

                // Tag 30 is a BMPString
                if (atv.attributeValue.tag == 30) {
                    value = TextUtil.decode(atv.attributeValue.value, "UTF-16BE");
                } else {
                    value = CodecUtil.toText(atv.attributeValue.value);
                }

                if (subject.indexOf(value) == -1)
                    nodeMatch = false;

                if (ArrayUtil.get(oidNames, name) != null)
                    name = (String) ArrayUtil.get(oidNames, name);

                // Prepends each attribute, so the readable name lists them in reverse: issuer C=US
                // then CN=Root produces "CN=Root, C=US".
                x501Subject[0] = name + "=" + value + (x501Subject[0].length() > 0 ? ", " +
                        x501Subject[0] : x501Subject[0]);
            }

            match |= nodeMatch;
        }

        return match;
    }

    private void initDecryption() {
        // Information about the recipient from the configuration
        String recName = "";
        byte[] confCertSerial = null;
        byte[] confKeyId = null;

        try {
            // Load information from the recipient configuration.
            if (recipientSerial != null && recipientSerial.length() > 0) {
                // Load the certificate from a serial number.
                Certificate2 recipientCert =
                        new Certificate2(7, recipientSerial, "", "*");

                recName = recipientCert.getSubject();
                confCertSerial = CodecUtil.hexToBytes(recipientCert.getSerialNumber());
                confKeyId = recipientCert.getSubjectKeyId();
            } else if (recipientKeyId != null && recipientKeyId.length() > 0) {
                // Load the certificate from a key identifier.
                Certificate2 recipientCert =
                        new Certificate2(6, recipientKeyId, "", "*");

                recName = recipientCert.getSubject();
                confCertSerial = CodecUtil.hexToBytes(recipientCert.getSerialNumber());
                confKeyId = recipientCert.getSubjectKeyId();
            } else {
                // Without a configured serial or key id, the certificates themselves must offer
                // one; each flag stays true only while every certificate checked so far lacks that
                // value.
                boolean noSerial = true;
                boolean noKeyId = true;

                // Determine whether the configured certificates have serial
                // numbers and key identifiers.
                for (int i = 0; i < recipients.size(); i++) {
                    Certificate2 c = (Certificate2) recipients.get(i);

                    if (noSerial) {
                        noSerial = TextUtil.isEmpty(c.getSerialNumber());
                    }

                    if (noKeyId) {
                        noKeyId = (c.getSubjectKeyId() == null || c.getSubjectKeyId().length == 0);
                    }
                }

                if (noSerial && noKeyId) {
                    // Certificates have no serial number or key identifier,
                    // so no recipient info can be matched.
                    throw new CodedException(201,
                            "No recipient info could be matched with this certificate." +
                                    "  Please select another certificate or set " +
                                    "the RecipientCert configuration.");
                }
            }

            // Requires the parser to have decoded the content as EnvelopedData whose encrypted
            // content type is the PKCS #7 data type.
            if (!(parser.content.value instanceof EnvelopedData))
                throw new CodedException(193,
                        "Data is not encrypted data!");

            EnvelopedData ed = (EnvelopedData) parser.content.value;

            if (!ed.encryptedContentInfo.contentType.oid.equals("1.2.840.113549.1.7.1"))
                throw new CodedException(193,
                        "Unrecognized encrypted content type.");

            encryptionOid = ed.encryptedContentInfo.algorithm.id.oid;

            // Accepts 3DES, RC2, RC4, DES and AES-128, AES-192 and AES-256 in CBC mode by OID;
            // anything else is code 194.
            if (!encryptionOid.equals("1.2.840.113549.3.7") &&
                    !encryptionOid.equals("1.2.840.113549.3.2") &&
                    !encryptionOid.equals("1.2.840.113549.3.4") &&
                    !encryptionOid.equals("1.3.14.3.2.7") &&
                    !encryptionOid.equals("2.16.840.1.101.3.4.1.2") &&
                    !encryptionOid.equals("2.16.840.1.101.3.4.1.22") &&
                    !encryptionOid.equals("2.16.840.1.101.3.4.1.42"))
                throw new CodedException(194,
                        "Unrecognized encryption algorithm.");

            AsnElement encryptionParams = ed.encryptedContentInfo.algorithm.params;
            byte[] iv = null;
            int rc2Version = 0;

            // For 3DES, DES and AES the parameters are the raw IV; for RC2 they are an encoded
            // structure whose cipherState is the IV; RC4 has no IV, so iv stays null.
            if (encryptionOid.equals("1.2.840.113549.3.7") ||
                    encryptionOid.equals("1.3.14.3.2.7") ||
                    encryptionOid.startsWith("2.16.840.1.101.3.4.1")) {
                iv = encryptionParams.value;
            } else if (encryptionOid.equals("1.2.840.113549.3.2")) {
                byte[] data = encryptionParams.encode();
                Rc2Parameters cp = new Rc2Parameters();
                cp.decode(data);
                iv = cp.cipherState.value;
                cp.clear();
            }

            // AES requires a 16-byte IV and the other block ciphers an 8-byte one; RC4 is excluded
            // from both checks.
            if (encryptionOid.startsWith("2.16.840.1.101.3.4.1")) {
                if (iv.length != 16) {
                    throw new CodedException(192,
                            "Length of initialization vector must be 16.");
                }
            }

            if (!encryptionOid.equals("1.2.840.113549.3.4") &&
                    !encryptionOid.startsWith("2.16.840.1.101.3.4.1")) {
                if (iv.length != 8) {
                    throw new CodedException(192,
                            "Length of initialization vector must be 8.");
                }
            }

            if (ed.recipientInfos.size() == 0) {
                throw new CodedException(192,
                        "No RecipientInfos specified!");
            }

            KeyTransRecipientInfo recipientInfo = null;
            // These index the chosen recipient info and certificate; -1 means no serial or key id
            // hit yet.
            int compSerialRecipient = -1;
            int compIdRecipient = -1;
            String x501Subject = "";

            // Iterate through recipient info structure and find out the one
            // that can be decrypted with the configured recipient.
            for (int i = 0; i < ed.recipientInfos.size(); i++) {
                KeyTransRecipientInfo ri = (KeyTransRecipientInfo) ed.recipientInfos.get(i);
                byte[] serialNumber = ri.recipientId.serialNumber.value;
                byte[] keyId = ri.subjectKeyId.value;
                // BigInteger with signum 1 reads the serial as unsigned, and toByteArray may
                // prepend a zero byte when the top bit is set; serialEquals compares this form.
                byte[] serialNumberBigEndian =
                        new BigInteger(1, serialNumber).toByteArray();

                // hexSerial2 is the readable serial for events and errors, left-padded to an even
                // number of digits, e.g. ABC becomes 0ABC.
                String hexSerial2 =
                        new BigInteger(1, serialNumber).toString(16).toUpperCase();

                if (hexSerial2.length() % 2 == 1) {
                    hexSerial2 = "0" + hexSerial2;
                }

                String[] tempSubject = {""};
                boolean serialMatch = false;
                boolean subjectMatch = false;
                boolean keyIdMatch = false;

                // Matching order for each recipient info: configured serial with issuer name, then
                // configured key id, then each listed certificate by serial and issuer or by key
                // id.
                if (confCertSerial != null &&
                        CertificateCodec.serialEquals(serialNumberBigEndian, confCertSerial)) {
                    // There's a serial match, so check for Subject match.
                    serialMatch = true;
                    subjectMatch = matchRecipient(recName,
                            ((KeyTransRecipientInfo) ed.recipientInfos.get(i)).recipientId,
                            oidNames, tempSubject);
                    compSerialRecipient = i;
                    compIdRecipient = recipients.size() - 1;
                } else if (confKeyId != null &&
                        confKeyId.length > 0 &&
                        bytesEqual(keyId, confKeyId)) {
                    keyIdMatch = true;
                    compSerialRecipient = i;
                    compIdRecipient = recipients.size() - 1;
                } else {
                    // Iterate through all certificates and find a serial number
                    // and subject match, or a key identifier match.
                    for (int j = 0; j < recipients.size(); j++) {
                        Certificate2 c = (Certificate2) recipients.get(j);
                        String hexSerial = c.getSerialNumber();

                        // Even-length padding lets hexToBytes convert whole bytes.
                        if (hexSerial.length() % 2 == 1) {
                            hexSerial = "0" + hexSerial;
                        }

                        // Check for match in serial number
                        if (!TextUtil.isEmpty(hexSerial)) {
                            confCertSerial = CodecUtil.hexToBytes(hexSerial);

                            // Check if the serial numbers match
                            if (CertificateCodec.serialEquals(serialNumberBigEndian,
                                    confCertSerial)) {
                                // A serial match without an issuer match is remembered in the
                                // indexes, but the search continues with later certificates.
                                serialMatch = true;
                                compSerialRecipient = i;
                                compIdRecipient = j;
                                recName = c.getSubject();

                                // Check for subject match.
                                subjectMatch = matchRecipient(recName,
                                        ((KeyTransRecipientInfo) ed.recipientInfos.get(i)).recipientId,
                                        oidNames, tempSubject);

                                if (subjectMatch) {
                                    break;
                                }
                            }
                        }

                        // Check for key identifier match.
                        byte[] vkeyId = c.getSubjectKeyId();

                        if (vkeyId != null && vkeyId.length > 0 &&
                                bytesEqual(keyId, vkeyId)) {
                            keyIdMatch = true;
                            compSerialRecipient = i;
                            compIdRecipient = j;
                            recName = c.getSubject();
                            break;
                        }
                    }
                }

                // Check again for subject match, because the issuer name will
                // not be set if it was not tested earlier
                if (TextUtil.isEmpty(tempSubject[0])) {
                    subjectMatch = matchRecipient(recName,
                            ((KeyTransRecipientInfo) ed.recipientInfos.get(i)).recipientId,
                            oidNames, tempSubject);
                }

                // The listener hears about each recipient info examined, up to and including the
                // one chosen.
                if (callback != null) {
                    callback.onRecipientInfo(tempSubject[0],
                            hexSerial2,
                            encryptionOid);
                }

                // A key id match alone is enough; a serial match also needs the issuer name to
                // match.
                if ((serialMatch && subjectMatch) || keyIdMatch) {
                    recipientInfo = (KeyTransRecipientInfo) ed.recipientInfos.get(i);
                    break;
                }

                // Collects serial and issuer of each non-matching recipient info for the detailed
                // error text.
                x501Subject += "\r\nRecipient SerialNumber: " +
                        hexSerial2 + ";  ";
                x501Subject += "Recipient Issuer: " + tempSubject[0] + "";
            }

            // When nothing matched fully, the last recipient info with any serial or key id hit is
            // used anyway.
            if (recipientInfo == null &&
                    compSerialRecipient != -1) {
                recipientInfo = (KeyTransRecipientInfo) ed.recipientInfos.get(compSerialRecipient);
            }

            // The listener receives the full list of usable certificates, while the thrown
            // exception carries only a short message.
            if (recipientInfo == null) {
                x501Subject =
                        "This certificate cannot be used to decrypt this " +
                                "message. The message can be decrypted with one of the following " +
                                "certificates:" + x501Subject;

                if (callback != null) {
                    callback.onError(201, x501Subject);
                }

                throw new CodedException(201,
                        "This certificate cannot be used to decrypt this " +
                                "message. Check the error event for more detailed " +
                                "information.");
            }

            byte[] encryptedKey = recipientInfo.encryptedKey.value;
            Certificate2 recipient =
                    (Certificate2) recipients.get(compIdRecipient);
            Object digestAlgorithm = null;
            // digestName is derived from the key encryption OID of the chosen recipient info.
            digestName = AlgorithmNames.nameOf(recipientInfo.keyEncryptionAlgorithm.id.oid);
            boolean useOaep = false;

            // rsaEncryption selects PKCS #1 v1.5 and RSAES-OAEP selects OAEP; other key transport
            // algorithms are rejected with code 194.
            if (recipientInfo.keyEncryptionAlgorithm.id.oid.equals("1.2.840.113549.1.1.1")) {
                useOaep = false;
            } else if (recipientInfo.keyEncryptionAlgorithm.id.oid.equals("1.2.840.113549.1.1.7")) {
                useOaep = true;
            } else {
                throw new CodedException(194,
                        "Unrecognized secret key encryption algorithm " +
                                "(OID: " + recipientInfo.keyEncryptionAlgorithm.id.oid +
                                "). Please use RSA.");
            }

            byte[] cekBytes = null;

            // In strict mode PKCS #1 v1.5 keys are unwrapped without OAEP parameters; requireOaep
            // turns such a message into an error first.
            if (strictRecipient && !useOaep) {
                if (requireOaep) {
                    throw new CodedException(192,
                            "S/MIME message was not encrypted " +
                                    "with RSAES-OAEP.");
                }

                try {
                    cekBytes = ByteUtil.rsaDecrypt(recipient.getPrivateKey(),
                            encryptedKey, false, null, null, null);
                } catch (Exception ex) {
                    if (useOaep || !allowFallback) {
                        throw ex;
                    }

                    // On an unwrap failure with fallback allowed, random bytes of keySizeOf
                    // divided by 8 replace the key, e.g. 128 gives 16 bytes; a negative size
                    // rethrows the original error.
                    int keySize = AlgorithmNames.keySizeOf(encryptionOid);

                    if (keySize < 0) {
                        throw ex;
                    }

                    cekBytes = new byte[keySize / 8];
                    CipherFactory.nextBytes(cekBytes);
                    fallbackUsed = true;
                }
            } else {
                java.security.PrivateKey cspKey =
                        recipient.getPrivateKey();

                byte[] oaepParams = null;
                String oaepHashAlg = null;
                String oaepMgfAlg = null;

                // OAEP parameters are optional: the hash and mask-generation hash names come from
                // their OIDs, a non-empty pSource value becomes the label, and missing parts stay
                // null.
                if (useOaep) {
                    OaepParameters o = OaepParameters.of(recipientInfo.keyEncryptionAlgorithm.params);

                    if (o != null) {
                        if (o.hashAlgorithm != null) {
                            oaepHashAlg = AlgorithmNames.hashNameOf(o.hashAlgorithm.id.oid);
                        }

                        if (o.maskGenAlgorithm != null) {
                            oaepMgfAlg = AlgorithmNames.hashNameOf(o.maskGenAlgorithm.signatureParams.id.oid);
                        }

                        if (o.pSourceAlgorithm != null && o.pSourceAlgorithm.params != null &&
                                o.pSourceAlgorithm.params.value != null &&
                                o.pSourceAlgorithm.params.value.length > 0) {

                            oaepParams = o.pSourceAlgorithm.params.value;
                        }
                    }
                } else if (requireOaep) {
                    throw new CodedException(192,
                            "S/MIME message was not encrypted " +
                                    "with RSAES-OAEP.");
                }

                try {
                    cekBytes = ByteUtil.rsaDecrypt(cspKey, encryptedKey, useOaep,
                            oaepParams, oaepHashAlg, oaepMgfAlg);
                } catch (Exception ex) {
                    if (useOaep || !allowFallback) {
                        throw ex;
                    }

                    // The same fallback as the strict branch applies here for PKCS #1 v1.5 keys
                    // only.
                    int keySize = AlgorithmNames.keySizeOf(encryptionOid);

                    if (keySize < 0) {
                        throw ex;
                    }

                    cekBytes = new byte[keySize / 8];
                    CipherFactory.nextBytes(cekBytes);
                    fallbackUsed = true;
                }
            }

            BlockCipher cspObject = null;

            // Maps the content OID to a cipher name; the chain covers each OID accepted earlier.
            if (encryptionOid.equals("1.2.840.113549.3.7"))
                cspObject = CipherFactory.create("3des");
            else if (encryptionOid.equals("1.2.840.113549.3.2"))
                cspObject = CipherFactory.create("rc2");
            else if (encryptionOid.equals("1.3.14.3.2.7"))
                cspObject = CipherFactory.create("des");
            else if (encryptionOid.equals("1.2.840.113549.3.4"))
                cspObject = CipherFactory.create("rc4");
            else if (encryptionOid.startsWith("2.16.840.1.101.3.4.1"))
                cspObject = CipherFactory.create("aes");

            CipherFactory.setMode(cspObject, 2);

            // Create the content decryptor from the content encryption key and IV
            cipher = cspObject.createDecryptor(cekBytes, iv);

            // buffer holds one block, the most decryptChunk ever keeps back.
            buffer = new byte[cipher.getBlockSize()];
        } catch (Exception ex) {
            // All failures, coded or not, surface as code 192 with the inner message, and an inner
            // code is appended, e.g. "(Code 201)".
            String message = "Unable to decrypt message: " +
                    CodedException.messageOf(ex);

            if (ex instanceof CodedException)
                message += " (Code " + ((CodedException) ex).getCode() + ")";

            throw new HashException(192, message);
        }
    }

    public void doFinal() {
        // Order matters: flush the MIME filter, then header bytes still under 512, then pending
        // ciphertext, so every byte reaches the cipher before it is finalized.
        byte[] rem = stream.flush();

        if (rem != null)
            processInput(rem, 0, rem.length);

        if (needsInit && (headBuffer != null) &&
                (headBuffer.length() > 0)) {
            byte[] buf = headBuffer.toByteArray();

            headBuffer = null;
            processInput(buf, 0, buf.length);
        }

        if (pendingCount > 0)
            decryptChunk(inputBuffer, 0, pendingCount);

        // Fails with code 447 if the parser never completed the message.
        if (!parser.decoded) {
            throw new HashException(447, "No more data.");
        }

        byte[] finalChunk = BaseStore.EMPTY_BYTES;

        // The held-back bytes go through the cipher's final step, which strips padding; when a
        // random fallback key was used, a failure here is ignored and an empty chunk is written.
        try {
            finalChunk = cipher.doFinal(buffer, 0, bufferLength);
        } catch (Exception ex) {
            if (!fallbackUsed)
                throw new HashException(192,
                        "Could not decode message.");
        }

        // This is the only write that passes true, unlike the writes in decryptChunk.
        output.write(finalChunk, 0,
                finalChunk.length, true);
    }

    private void decryptChunk(byte[] chunk, int offset, int length) {
        // Joins the previously held-back bytes with the new chunk before splitting them again.
        tailBuffer.clear();
        tailBuffer.append(buffer, 0, bufferLength);
        tailBuffer.append(chunk, offset,
                offset + length);

        // Always keep back at least one full block for the final call
        bufferLength = tailBuffer.length() % cipher.getBlockSize();
        // With blockSize 16, 56 bytes keep back 8 and decrypt 48; 48 bytes leave a remainder of 0,
        // so a full block of 16 is kept and 32 decrypted.
        bufferLength = (bufferLength > 0) ? bufferLength : cipher.getBlockSize();
        int decLength = tailBuffer.length() - bufferLength;

        // Copy a block to the buffer so that it can be used in the next iteration
        System.arraycopy(tailBuffer.toByteArray(), decLength, buffer, 0, bufferLength);
        byte[] decBuffer = new byte[decLength];

        int plainCount = 0;

        try {
            // transformInto may return fewer bytes than decLength, so only plainCount bytes are
            // written; any failure becomes code 220.
            plainCount = cipher.transformInto(tailBuffer.toByteArray(), 0,
                    decLength, decBuffer, 0);
        } catch (Exception ex) {
            throw new HashException(220,
                    "Unknown crypto error: " +
                            CodedException.messageOf(ex));
        }

        output.write(decBuffer, 0, plainCount,
                false);
    }

    /**
     * Checks if two byte arrays are equal.
     *
     * @param lhs The left hand side byte array.
     * @param rhs The right hand side byte array.
     * @return True if the two byte arrays are equal, false if not.
     */
    public static boolean bytesEqual(byte[] lhs, byte[] rhs) {
        // Two null arrays count as equal; a single null or a differing length is unequal before
        // any byte is compared.
        if (lhs == null && rhs == null)
            return true;
        else if (lhs == null || rhs == null) {
            return false;
        } else if (lhs.length != rhs.length) {
            return false;
        }

        for (int j = 0; j < lhs.length; j++) {
            if (lhs[j] != rhs[j])
                return false;
        }

        return true;
    }
}
