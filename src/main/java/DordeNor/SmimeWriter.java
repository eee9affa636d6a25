/*
 * Builds an S/MIME output stream by wrapping the input in compression, signing and encryption
 * layers, and records the MIME headers of the outermost layer for getHeaders. Setters store the
 * options, the signer and CA certificates, the recipients and the cipher, and wrapStream reads
 * them all while building the layers. Each layer is constructed with the headers produced by the
 * layer beneath it. When a key store is enabled, each stage also passes through a DumpingStream
 * tagged with the stage's suffix.
 */
package DordeNor;

import java.io.InputStream;
import java.util.Vector;

class SmimeWriter extends BaseStore
{
    private boolean detached = false;
    private boolean compress = false;
    private boolean multipart = true;
    private boolean encrypt = false;
    private boolean envelope = false;
    private boolean cleartext = true;
    private boolean includeCertificates = true;
    private boolean timestamps = false;
    private boolean checkIntegrity = false;
    private boolean verifySignatures = false;
    private boolean recipientCheck = true;
    private boolean checkFlag = true;
    private boolean base64 = false;
    private String hashAlgorithm = "sha256";
    private String keyStorePath = "";
    private String keyAlias = "";
    private boolean streaming = false;
    private String headers = "";
    private String cipherName = "";
    /**
     * Set by setCipher from the cipher name; 0 when the name matches none of the known ciphers.
     */
    private int keyBits = 0;
    private String digestName = "";
    private Vector recipients = new Vector();
    /**
     * Slot 0 holds the signer certificate and slot 1 the CA certificate; the whole vector is
     * handed to the signing streams.
     */
    private Vector signers = new Vector();
    /**
     * Passed to the multipart signed stream as setStreaming(signingMode != 0).
     */
    private int signingMode = 0;
    /**
     * The digesting stream that the signing layer reads from; it is rebuilt over the compressed
     * data when compression runs before signing.
     */
    private MicDigestInputStream currentStream = null;
    private SigningKeys keyStore = null;

    SmimeWriter(Object owner)
    {
        super(owner);
    }

    public void setRecipients(Vector recipients)
    {
        this.recipients = recipients;
    }

    /**
     * A null certificate is ignored. With an empty list, two nulls are added and slot 1 is then
     * replaced, which leaves slot 0 null until setSignerCertificate is called.
     */
    public void setCaCertificate(Certificate2 certificate)
    {
        if (certificate != null)
        {
            while (this.signers.size() < 2)
            {
                this.signers.add(null);
            }
            this.signers.setElementAt(certificate, 1);
        }
    }

    /**
     * Adds the certificate when the list is empty and otherwise replaces slot 0; null is ignored.
     */
    public void setSignerCertificate(Certificate2 certificate)
    {
        if (certificate != null)
        {
            if (this.signers.size() == 0)
            {
                this.signers.add(certificate);
            }
            else
            {
                this.signers.setElementAt(certificate, 0);
            }
        }
    }

    // The key length follows from the cipher name; the bare RC2 and AES-128 OIDs fall back to 128 bits.
    public void setCipher(String cipher)
    {
        // The name is uppercased and normalised before matching; for example, a name that
        // normalises to AESCBC192 gives 192 bits and RC2CBC40 gives 40.
        this.cipherName = AlgorithmNames.normalize(cipher.toUpperCase());
        if (!this.cipherName.equals("RC2CBC40"))
        {
            if (!this.cipherName.equals("RC2CBC64"))
            {
                if (!this.cipherName.equals("RC2CBC128") && !this.cipherName.equals("1.2.840.113549.3.2"))
                {
                    if (!this.cipherName.equals("AESCBC128") && !this.cipherName.equals("2.16.840.1.101.3.4.1.2"))
                    {
                        if (!this.cipherName.equals("AESCBC192") && !this.cipherName.equals("2.16.840.1.101.3.4.1.22"))
                        {
                            if (!this.cipherName.equals("AESCBC256") && !this.cipherName.equals("2.16.840.1.101.3.4.1.42"))
                            {
                                this.keyBits = 0;
                            }
                            else
                            {
                                this.keyBits = 256;
                            }
                        }
                        else
                        {
                            this.keyBits = 192;
                        }
                    }
                    else
                    {
                        this.keyBits = 128;
                    }
                }
                else
                {
                    this.keyBits = 128;
                }
            }
            else
            {
                this.keyBits = 64;
            }
        }
        else
        {
            this.keyBits = 40;
        }
        // After the key length is chosen, the name is replaced by its OID form, which is the form
        // EnvelopedDataStream receives.
        this.cipherName = AlgorithmNames.toOid(this.cipherName);
        if ((this.cipherName.equals("1.2.840.113549.3.2") || this.cipherName.equals("2.16.840.1.101.3.4.1.2")) && this.keyBits == 0)
        {
            this.keyBits = 128;
        }
    }

    public void setEnvelope(boolean envelope)
    {
        this.envelope = envelope;
    }

    public void setBase64Enabled(boolean base64)
    {
        this.base64 = base64;
    }

    public void setHashAlgorithm(String hashAlgorithm)
    {
        this.hashAlgorithm = hashAlgorithm;
    }

    public void setKeyStorePath(String keyStorePath)
    {
        this.keyStorePath = keyStorePath;
    }

    public void setKeyAlias(String keyAlias)
    {
        this.keyAlias = keyAlias;
    }

    public void setDetached(boolean detached)
    {
        this.detached = detached;
    }

    public void setMultipart(boolean multipart)
    {
        this.multipart = multipart;
    }

    public void setCleartext(boolean cleartext)
    {
        this.cleartext = cleartext;
    }

    public void setIncludeCertificates(boolean includeCertificates)
    {
        this.includeCertificates = includeCertificates;
    }

    public void setTimestamps(boolean timestamps)
    {
        this.timestamps = timestamps;
    }

    public void setDigestName(String digestName)
    {
        this.digestName = digestName;
    }

    public String getHeaders()
    {
        return this.headers;
    }

    /**
     * True only when a key store is attached and reports itself enabled; this gates every
     * DumpingStream layer in wrapStream.
     */
    public boolean hasKeyStore()
    {
        return this.keyStore != null && this.keyStore.isEnabled();
    }

    public void setCheckIntegrity(boolean recipientCheck)
    {
        this.recipientCheck = recipientCheck;
    }

    public void setStreaming(boolean streaming)
    {
        this.streaming = streaming;
    }

    public void setVerifySignatures(boolean checkFlag)
    {
        this.checkFlag = checkFlag;
    }

    // Layers are stacked in this order: optional compression, signing, compression, encryption.
    public InputStream wrapStream(InputStream input, boolean encryptData, boolean compressData, boolean signData, String contentHeaders, boolean base64Output, int hashId)
    {
        // encodeBase64 is recomputed for each layer so that only the outermost layer is
        // base64-encoded. For example, signing plus encryption with base64Output gives an
        // unencoded opaque signed layer inside a base64 enveloped one.
        boolean encodeBase64 = false;
        boolean base64Requested = base64Output;
        this.encrypt = encryptData;
        this.compress = compressData;
        this.checkIntegrity = signData;
        // A hashId of 0 means the digest is taken from digestName; hashIdOf throws error 194 if
        // that name is not recognised.
        if (signData && hashId == 0)
        {
            hashId = hashIdOf(this.digestName);
        }
        InputStream stream = input;
        if (hasKeyStore())
        {
            stream = new DumpingStream(stream, this.keyStore, ".input", contentHeaders);
        }
        // Input that declares base64 in its own headers is wrapped in a Base64Stream first. The
        // match ignores case but requires the exact "content-transfer-encoding: base64" text with
        // a single space.
        if (this.base64 && contentHeaders.toLowerCase().contains("content-transfer-encoding: base64"))
        {
            stream = new Base64Stream(stream);
        }
        // The signing layers read from currentStream, not from stream, so currentStream must point
        // at the data to be signed.
        this.currentStream = new MicDigestInputStream(stream, contentHeaders, hashId);
        stream = this.currentStream;
        this.headers = "";
        // This branch compresses before signing and the later compression branch compresses after
        // it; their conditions exclude each other, so at most one compression layer is added.
        if (compressData && this.verifySignatures)
        {
            stream = new CompressingStream(stream, this.headers);
            encodeBase64 = base64Output && !signData && !encryptData;
            this.headers = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
            this.headers += "Content-Disposition: attachment; filename=smime.p7z\r\n";
            this.headers += "Content-Transfer-Encoding: " + (encodeBase64 ? "base64" : "binary") + "\r\n\r\n";
            if (encodeBase64)
            {
                stream = new Base64Stream(stream);
            }
            if (hasKeyStore())
            {
                stream = new DumpingStream(stream, this.keyStore, ".compress", this.headers);
            }
            // Rebuilt over the compressed stream so that the signature covers the compressed data.
            this.currentStream = new MicDigestInputStream(stream, this.headers, hashId);
        }
        if (signData)
        {
            String micAlgorithm = hashNameOf(hashId);
            encodeBase64 = base64Output && !encryptData && (!compressData || this.verifySignatures);
            if (this.multipart)
            {
                // Multipart signing takes a boundary from newBoundary, announces the digest name
                // as micalg, and adds no base64 wrapper of its own.
                String boundary = newBoundary();
                stream = new SignedMimeStream(this.currentStream, boundary, this.detached, this.cleartext, this.includeCertificates, this.timestamps, hashId, this.signers, this.recipientCheck, this.checkFlag, this.streaming);
                ((SignedMimeStream) stream).setStreaming(this.signingMode != 0);
                this.headers = "MIME-Version: 1.0\r\n";
                this.headers += "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=" + micAlgorithm + "; boundary=\"" + boundary + "\"\r\n\r\n";
            }
            else
            {
                // Opaque signed-data is base64-encoded only when no encryption follows and no
                // compression is added after it.
                stream = new SignedDataStream(this.currentStream, this.cleartext, this.includeCertificates, this.timestamps, hashId, this.signers, this.recipientCheck, this.checkFlag, this.streaming);
                this.headers = "Mime-Version: 1.0\r\n";
                this.headers += "Content-Type: application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"\r\n";
                if (encodeBase64)
                {
                    this.headers += "Content-Transfer-Encoding: base64\r\n";
                }
                this.headers += "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
                if (encodeBase64)
                {
                    stream = new Base64Stream(stream);
                }
            }
            if (hasKeyStore())
            {
                stream = new DumpingStream(stream, this.keyStore, ".sign", this.headers);
            }
        }
        // Compression after signing wraps the signed stream and receives the signing layer's
        // headers.
        if (compressData && !this.verifySignatures)
        {
            stream = new CompressingStream(stream, this.headers);
            encodeBase64 = base64Output && !encryptData;
            this.headers = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
            this.headers += "Content-Disposition: attachment; filename=smime.p7z\r\n";
            this.headers += "Content-Transfer-Encoding: " + (encodeBase64 ? "base64" : "binary") + "\r\n\r\n";
            if (encodeBase64)
            {
                stream = new Base64Stream(stream);
            }
            if (hasKeyStore())
            {
                stream = new DumpingStream(stream, this.keyStore, ".compress", this.headers);
            }
        }
        if (encryptData)
        {
            // Each recipient must be a Certificate2. Its encoded form goes to the enveloping layer
            // together with the cipher OID and key length from setCipher.
            byte[][] encodedCertificates = new byte[this.recipients.size()][];
            int i;
            for (i = 0; i < this.recipients.size(); i++)
            {
                encodedCertificates[i] = ((Certificate2) this.recipients.elementAt(i)).getEncoded();
            }
            stream = new EnvelopedDataStream(stream, this.headers, encodedCertificates, this.recipients.size(), this.cipherName, this.keyBits, this.envelope, this.checkFlag, this.hashAlgorithm, this.keyStorePath, this.keyAlias);
            this.headers = "Mime-Version: 1.0\r\n";
            this.headers += "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n";
            // Encryption is always the outermost layer, so base64Output alone decides its
            // encoding.
            if (base64Output)
            {
                this.headers += "Content-Transfer-Encoding: base64\r\n";
            }
            this.headers += "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
            if (base64Output)
            {
                stream = new Base64Stream(stream);
            }
            if (hasKeyStore())
            {
                stream = new DumpingStream(stream, this.keyStore, ".encrypt", this.headers);
            }
        }
        // From here, getHeaders returns the headers of the last layer added.
        return stream;
    }

    /**
     * Maps a digest name or OID to the id used by the signing streams: sha1 is 1, md5 2, sha-224
     * 3, sha-256 4, sha-384 5 and sha-512 6. Names are compared in lower case and OIDs exactly;
     * for example, "SHA-384" gives 5.
     */
    private static int hashIdOf(String name)
    {
        int hashId = 0;
        if (!name.toLowerCase().equals("sha1") && !name.toLowerCase().equals("sha-1") && !name.equals("1.3.14.3.2.26"))
        {
            if (!name.toLowerCase().equals("md5") && !name.equals("1.2.840.113549.2.5"))
            {
                if (!name.toLowerCase().equals("sha-256") && !name.equals("2.16.840.1.101.3.4.2.1"))
                {
                    if (!name.toLowerCase().equals("sha-384") && !name.equals("2.16.840.1.101.3.4.2.2"))
                    {
                        if (!name.toLowerCase().equals("sha-512") && !name.equals("2.16.840.1.101.3.4.2.3"))
                        {
                            if (!name.toLowerCase().equals("sha-224") && !name.equals("2.16.840.1.101.3.4.2.4"))
                            {
                                throw new CodedException(194, "Unrecognized hash algorithm.");
                            }
                            hashId = 3;
                        }
                        else
                        {
                            hashId = 6;
                        }
                    }
                    else
                    {
                        hashId = 5;
                    }
                }
                else
                {
                    hashId = 4;
                }
            }
            else
            {
                hashId = 2;
            }
        }
        else
        {
            hashId = 1;
        }
        return hashId;
    }

    /**
     * The inverse of hashIdOf, producing the micalg name; an unknown id yields an empty string.
     */
    private static String hashNameOf(int hashId)
    {
        String name = "";
        if (hashId == 1)
        {
            name = "sha1";
        }
        else if (hashId == 2)
        {
            name = "md5";
        }
        else if (hashId == 4)
        {
            name = "sha-256";
        }
        else if (hashId == 5)
        {
            name = "sha-384";
        }
        else if (hashId == 6)
        {
            name = "sha-512";
        }
        else if (hashId == 3)
        {
            name = "sha-224";
        }
        return name;
    }

    /**
     * Builds the boundary by digesting the text of the writer's hashCode and encoding the result,
     * so it is derived rather than random. A CodedException from the digest steps is ignored, and
     * whatever output the digest then holds is used.
     */
    private String newBoundary()
    {
        byte[] seed = CodecUtil.getBytes(String.valueOf(hashCode()));
        DigestOperation digest = new DigestOperation();
        digest.setInput(seed);
        try
        {
            digest.setAlgorithm(1);
            digest.compute(2);
        }
        catch (CodedException ignored) {}
        return "boundary" + CodecUtil.encodeBytes(digest.getOutput());
    }
}
