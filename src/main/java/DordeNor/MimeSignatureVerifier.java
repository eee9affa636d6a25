/*
 * Verifies a PKCS7 signature on a message while its bytes stream in, and checks the signer once
 * the input ends. The constructor reads micalg and boundary from the Content-Type header and
 * chooses which digest contexts to run. If there is a boundary, update splits a multipart/signed
 * body: it hashes the first part and writes it to the sink, and it buffers the signature part.
 * Otherwise update passes raw, possibly Base64, PKCS7 bytes to a ContentInfo parser. finish is
 * called once, after the last update: it flushes what remains, parses the signature, completes the
 * digests and runs verifySigners, which finds the signer's certificate, checks the signed
 * attributes and checks the signature value. The getters return results only after finish has
 * filled them; verifyDetached takes a separate, non-streaming path.
 */
package DordeNor;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Keeps streaming state across update calls. The result fields (digest, signer, capabilities,
 * signing time, algorithm names) stay at their empty defaults until finish succeeds.
 */
class MimeSignatureVerifier implements MimeVerifier {
    /**
     * Receives each block of signed content after that block has updated the digests, so what is
     * written matches what the digests cover.
     */
    private ByteSink sink = null;
    /**
     * Built with this verifier. It receives raw PKCS7 bytes through update when there is no
     * boundary, and the decoded signature part in finish when there is one.
     */
    private ContentInfo parser = null;
    /**
     * Bytes from earlier update calls that parser.decode did not consume yet; they are placed in
     * front of the next chunk.
     */
    private byte[] pendingBytes = new byte[0];
    private byte[] messageDigest = new byte[0];
    /**
     * Body of the signature part, captured in multipart mode once the closing boundary marker
     * arrives; finish decodes and parses it.
     */
    private byte[] content = new byte[0];
    /**
     * "--" followed by the boundary parameter. It stays empty when the header has no boundary, and
     * that switches update and finish to the raw PKCS7 path.
     */
    private byte[] boundaryMarker = new byte[0];
    private Certificate2 signerCert = null;
    private Vector certificates = null;
    /**
     * A null digest context is not computed. The constructor sets either the single one named by
     * micalg or every available one.
     */
    private SecureContext md5Digest = null;
    private SecureContext sha1Digest = null;
    private SecureContext sha256Digest = null;
    private SecureContext sha384Digest = null;
    private SecureContext sha512Digest = null;
    private SecureContext sha224Digest = null;
    /**
     * Holds multipart bytes across update calls until the next marker the current state waits for
     * is complete.
     */
    private ByteBuilder buffer = new ByteBuilder();
    /**
     * Besides the states listed in update, value 5 means the signature body has ended; it falls to
     * the default case, so later input is ignored.
     */
    private int state = 0;
    private Vector extraCertificates = new Vector();
    /**
     * The Base64 sniff runs only once, on the first chunk that reaches it; a chunked filter result
     * also clears it.
     */
    private boolean checkPending = true;
    private Base64Decoder transferDecoder = null;
    private MimeFilter mimeFilter = new MimeFilter();
    /**
     * Count of valid bytes at the start of bufferData, filled by bufferInput and drained in
     * finish.
     */
    private int bufferedCount = 0;
    private byte[] bufferData = new byte[65536];
    private String digestName = "";
    private String smimeCapabilities = "";
    private String signingTime = "";
    /**
     * When set, each block of content passes through appendTerminator before it is hashed and
     * written.
     */
    private boolean lineEndingsFix = false;
    /**
     * When false, the signature is checked through ByteUtil.verifyRaw rather than by recovering it
     * with the RSA key.
     */
    private boolean verifyContent = true;
    private boolean strictMode = true;
    /**
     * When set, any signer not using the PSS algorithm OID is rejected with code 192.
     */
    private boolean requirePss = false;
    private String encryptionAlgorithm = "";
    private VerifyCallback callback = null;
    /**
     * When set, finish reads the signed content from this stream, and the bytes held by
     * bufferInput are not written.
     */
    private InputStream input = null;
    private SigningKeys logger = null;

    /**
     * Same as the full constructor with mailOneMode off.
     */
    MimeSignatureVerifier(VerifyCallback callback, ByteSink outputStream, Vector certificates, String contentTypeHeader, boolean verifyContent, boolean strictMode) {
        this(callback, outputStream, certificates, contentTypeHeader, verifyContent, strictMode, false);
    }

    /**
     * The header is parsed here, so boundaryMarker and the digest choice are fixed for the life of
     * the object. A digest-lookup CryptoException becomes CodedException 220.
     */
    MimeSignatureVerifier(VerifyCallback callback, ByteSink outputStream, Vector certificates, String contentTypeHeader, boolean verifyContent, boolean strictMode, boolean mailOneMode) {
        this.callback = callback;
        this.sink = outputStream;
        this.certificates = certificates;
        this.verifyContent = verifyContent;
        this.strictMode = strictMode;
        this.parser = new ContentInfo(this);
        try {
            // Single-element arrays act as out parameters for parseContentType.
            String[] micalg = new String[1];
            String[] boundary = new String[1];
            micalg[0] = "";
            boundary[0] = "";
            parseContentType(contentTypeHeader, micalg, boundary);
            if (boundary[0] != null && boundary[0].length() > 0) {
                this.boundaryMarker = CodecUtil.getBytes("--" + boundary[0]);
            }
            // Clearing micalg here makes the fallback branch below compute every digest, whatever
            // the header said.
            if (mailOneMode) {
                micalg[0] = "";
            }
            // A recognised micalg, in either spelling, enables just that digest. The content then
            // has a digest only for that algorithm, and finishDigest yields null for the others.
            if (CodecUtil.equalsIgnoreCase(micalg[0], "sha1") || CodecUtil.equalsIgnoreCase(micalg[0], "sha-1")) {
                this.sha1Digest = ByteUtil.forName("sha1");
            } else if (CodecUtil.equalsIgnoreCase(micalg[0], "md5")) {
                this.md5Digest = ByteUtil.forName("md5");
            } else if (CodecUtil.equalsIgnoreCase(micalg[0], "sha-256") || CodecUtil.equalsIgnoreCase(micalg[0], "sha256")) {
                this.sha256Digest = ByteUtil.forName("sha-256");
            } else if (CodecUtil.equalsIgnoreCase(micalg[0], "sha-384") || CodecUtil.equalsIgnoreCase(micalg[0], "sha384")) {
                this.sha384Digest = ByteUtil.forName("sha-384");
            } else if (CodecUtil.equalsIgnoreCase(micalg[0], "sha-512") || CodecUtil.equalsIgnoreCase(micalg[0], "sha512")) {
                this.sha512Digest = ByteUtil.forName("sha-512");
            } else if (CodecUtil.equalsIgnoreCase(micalg[0], "sha-224") || CodecUtil.equalsIgnoreCase(micalg[0], "sha224")) {
                this.sha224Digest = ByteUtil.forName("sha-224");
            } else {
                // No usable micalg: compute every supported digest
                this.sha1Digest = ByteUtil.forName("sha1");
                // In the fallback branch only md5 and sha-224 lookup failures are ignored, leaving
                // those contexts null; a failure for any other algorithm is mapped to code 220
                // below.
                try {
                    this.md5Digest = ByteUtil.forName("md5");
                } catch (Exception e) {
                }
                this.sha256Digest = ByteUtil.forName("sha-256");
                this.sha384Digest = ByteUtil.forName("sha-384");
                this.sha512Digest = ByteUtil.forName("sha-512");
                try {
                    this.sha224Digest = ByteUtil.forName("sha-224");
                } catch (Exception e2) {
                }
            }
        } catch (CryptoException ex) {
            throw new CodedException(220, ex.getMessage());
        }
    }

    /**
     * Before finish this is an empty array; finish replaces it with the content digest chosen for
     * the signer's digest algorithm.
     */
    @Override
    public byte[] getMessageDigest() {
        return this.messageDigest;
    }

    @Override
    public Certificate2 getSignerCert() {
        return this.signerCert;
    }

    @Override
    public void setCertificates(Vector certificates) {
        this.certificates = certificates;
    }

    /**
     * Filled during verification with the embedded certificates that follow the matched signer
     * certificate in the SignedData list.
     */
    @Override
    public Vector getExtraCertificates() {
        return this.extraCertificates;
    }

    @Override
    public String getDigestName() {
        return this.digestName;
    }

    @Override
    public String getEncryptionAlgorithm() {
        return this.encryptionAlgorithm;
    }

    @Override
    public String getSmimeCapabilities() {
        return this.smimeCapabilities;
    }

    @Override
    public String getSigningTime() {
        return this.signingTime;
    }

    /**
     * Affects only content processed after the call, so it must be set before the relevant update
     * calls.
     */
    @Override
    public void setLineEndingsFix(boolean lineEndingsFix) {
        this.lineEndingsFix = lineEndingsFix;
    }

    @Override
    public void setRequirePss(boolean requirePss) {
        this.requirePss = requirePss;
    }

    /**
     * Must be set before finish, which reads this stream to its end.
     */
    @Override
    public void setInput(InputStream input) {
        this.input = input;
    }

    @Override
    public void setLogger(SigningKeys logger2) {
        this.logger = logger2;
    }

    /**
     * Processes one chunk. In multipart mode it runs the boundary state machine and always returns
     * 0. Otherwise it returns how many bytes, counting earlier leftovers, the ContentInfo parser
     * consumed.
     */
    @Override
    public int update(byte[] data, int offset, int count) {
        try {
            // A non-empty boundary means multipart/signed input.
            if (this.boundaryMarker.length > 0) {
                int endOffset = offset + count;
                // multipart/signed states: 0 before first boundary, 1 content part headers,
                // 2 signed content, 3 signature part headers, 4 signature body
                switch (this.state) {
                    case 0: {
                        // After each append, offset is moved to endOffset, so the appends in the
                        // fall-through cases and after the switch add an empty range instead of
                        // adding the chunk twice.
                        this.buffer.append(data, offset, endOffset);
                        offset = endOffset;
                        int idx = this.buffer.indexOf(this.boundaryMarker);
                        if (idx < 0) {
                            return 0;
                        }
                        // Drops everything up to the first marker, plus the marker and the two
                        // bytes after it.
                        this.buffer.remove(0, idx + this.boundaryMarker.length + 2);
                        this.state = 1;
                    }
                    // falls through
                    case 1: {
                        this.buffer.append(data, offset, endOffset);
                        offset = endOffset;
                        // The first part's headers, up to and including BOUNDARY_MARK, are hashed
                        // and written as part of the signed content.
                        int idx2 = this.buffer.indexOf(BaseStore.BOUNDARY_MARK);
                        if (idx2 < 0) {
                            return 0;
                        }
                        byte[] mimeHeaders = this.buffer.slice(0, idx2 + BaseStore.BOUNDARY_MARK.length);
                        this.buffer.remove(0, idx2 + BaseStore.BOUNDARY_MARK.length);
                        updateDigests(mimeHeaders);
                        this.sink.write(mimeHeaders, 0, mimeHeaders.length, false);
                        this.state = 2;
                    }
                    // falls through
                    case 2: {
                        this.buffer.append(data, offset, endOffset);
                        offset = endOffset;
                        int idx3 = this.buffer.indexOf(this.boundaryMarker);
                        if (idx3 < 0) {
                            // Keeps the last boundaryMarker.length + 2 bytes so that a marker
                            // split across chunks can still be found. Example: with a 12-byte
                            // marker and a 100-byte buffer, 86 bytes are hashed and written and 14
                            // are kept.
                            if (this.buffer.length() > this.boundaryMarker.length + 2) {
                                byte[] available = this.buffer.slice(0, this.buffer.length() - (this.boundaryMarker.length + 2));
                                if (this.lineEndingsFix) {
                                    available = appendTerminator(available);
                                }
                                updateDigests(available);
                                this.buffer.remove(0, available.length);
                                this.sink.write(available, 0, available.length, false);
                            }
                            return 0;
                        }
                        // The two bytes just before the marker are left out of the hashed content;
                        // the removal then drops the marker and the two bytes after it.
                        if (idx3 > 1) {
                            byte[] content2 = this.buffer.slice(0, idx3 - 2);
                            if (this.lineEndingsFix) {
                                content2 = appendTerminator(content2);
                            }
                            updateDigests(content2);
                            this.buffer.remove(0, idx3 + this.boundaryMarker.length + 2);
                            this.sink.write(content2, 0, content2.length, false);
                        }
                        this.state = 3;
                    }
                    // falls through
                    case 3: {
                        this.buffer.append(data, offset, endOffset);
                        offset = endOffset;
                        int idx4 = this.buffer.indexOf(BaseStore.BOUNDARY_MARK);
                        if (idx4 < 0) {
                            return 0;
                        }
                        // Drops the signature part's headers so that the buffer starts at its
                        // body.
                        this.buffer.remove(0, idx4 + 4);
                        this.state = 4;
                        break;
                    }
                    case 4:
                        break;
                    default:
                        return 0;
                }
                // From state 4 on, the chunk is collected here until the closing marker appears.
                // content excludes the marker, and state 5 then makes later calls return at once.
                this.buffer.append(data, offset, endOffset);
                int startOfSigIdx = this.buffer.indexOf(this.boundaryMarker);
                if (startOfSigIdx >= 0) {
                    this.content = this.buffer.slice(0, startOfSigIdx);
                    this.state = 5;
                }
                return 0;
            }
            // Raw mode. The MIME filter may replace the chunk with its own output; an empty output
            // means there is nothing to parse yet.
            if (this.mimeFilter.filter(data, offset, count)) {
                data = this.mimeFilter.output();
                offset = this.mimeFilter.outputOffset();
                count = this.mimeFilter.outputLength();
                if (count == 0) {
                    return 0;
                }
                // A chunked filter result is always treated as Base64, and the one-time sniff
                // below is skipped.
                if (this.transferDecoder == null && this.mimeFilter.isChunked()) {
                    this.checkPending = false;
                    this.transferDecoder = new Base64Decoder();
                }
            }
            // Only the first chunk is tested for Base64. Its result decides decoding for every
            // later chunk.
            if (this.checkPending) {
                if (Base64Check.isBase64(data, offset, count)) {
                    this.transferDecoder = new Base64Decoder();
                }
                this.checkPending = false;
            }
            if (this.transferDecoder != null) {
                data = this.transferDecoder.decode(data, offset, count);
                offset = 0;
                count = data.length;
            }
            // Leftover bytes and the new chunk are joined and parsed together. Example: 3 pending
            // bytes and a 10-byte chunk, of which the parser consumes 8, return 8 and keep 5 as
            // pending.
            byte[] input2 = new byte[(this.pendingBytes.length + count)];
            System.arraycopy(this.pendingBytes, 0, input2, 0, this.pendingBytes.length);
            System.arraycopy(data, offset, input2, this.pendingBytes.length, count);
            int parsed = this.parser.decode(input2, 0);
            this.pendingBytes = new byte[(input2.length - parsed)];
            System.arraycopy(input2, parsed, this.pendingBytes, 0, input2.length - parsed);
            return parsed;
        } catch (Exception ex) {
            // MimeException and CryptoException2 pass through unchanged. CodedException 447
            // becomes "Missing data.", 304 keeps its message, and every other failure becomes code
            // 196.
            if (ex instanceof MimeException) {
                throw ((MimeException) ex);
            } else if (ex instanceof CryptoException2) {
                throw ((CryptoException2) ex);
            } else if ((ex instanceof CodedException) && ((CodedException) ex).getCode() == 447) {
                throw new VerificationException(ex, 447, "Missing data.");
            } else if ((ex instanceof CodedException) && ((CodedException) ex).getCode() == 304) {
                throw new VerificationException(ex, 304, CodedException.messageOf(ex));
            } else {
                throw new VerificationException(ex, 196, "Signature is not a correct PKCS7 signature.");
            }
        }
    }

    /**
     * Must run once, after the last update. The order matters: flushed filter bytes, then buffered
     * bytes, then the multipart signature, then the input stream; only after all of them are the
     * digests completed and the signers checked.
     */
    public void finish() {
        try {
            // Bytes held back by the filter go through update, so they take the same decode and
            // parse path as ordinary chunks.
            byte[] flushBytes = this.mimeFilter.flush();
            if (flushBytes != null) {
                update(flushBytes, 0, flushBytes.length);
            }
            // Written with the final flag set. These bytes are skipped when an input stream
            // supplies the content.
            if (this.bufferedCount > 0 && this.input == null) {
                updateDigests(this.bufferData, 0, this.bufferedCount);
                this.sink.write(this.bufferData, 0, this.bufferedCount, true);
            }
            // In multipart mode the signature part, Base64-decoded if it looks like Base64, is
            // parsed in a single call.
            if (this.boundaryMarker.length > 0) {
                this.content = decodeBody(this.content);
                this.parser.decode(this.content);
            }
            // Streamed content is hashed and written in blocks of up to 65536 bytes until read
            // returns 0 or less.
            if (this.input != null) {
                byte[] buffer2 = new byte[65536];
                int len;
                while ((len = this.input.read(buffer2)) > 0) {
                    updateDigests(buffer2, 0, len);
                    this.sink.write(buffer2, 0, len, false);
                }
            }
            // Digests that were never enabled are passed as null; verifySigner uses only the one
            // matching the signer's algorithm.
            VerificationResult temp = verifySigners(this.parser, this.callback, finishDigest(this.md5Digest), finishDigest(this.sha1Digest), finishDigest(this.sha256Digest), finishDigest(this.sha384Digest), finishDigest(this.sha512Digest), finishDigest(this.sha224Digest));
            this.digestName = temp.digestName;
            this.messageDigest = temp.digest;
            this.signerCert = temp.signerCert;
            this.smimeCapabilities = temp.smimeCapabilities;
            this.encryptionAlgorithm = temp.encryptionAlgorithm;
            this.signingTime = temp.signingTime;
        } catch (Exception ex) {
            // CodedException codes are kept as they are; any other failure becomes code 196 with
            // its message.
            if (ex instanceof CodedException) {
                CodedException eb = (CodedException) ex;
                throw new VerificationException(eb, eb.getCode(), eb.getMessage());
            }
            throw new VerificationException(ex, 196, CodedException.messageOf(ex));
        }
    }

    /**
     * Verifies a complete signature against complete content without touching the streaming state
     * or the callback. It still uses the certificates, requirePss, verifyContent and strictMode
     * set on this object, and it may add to extraCertificates; the result is returned, not stored.
     * It computes all six digests whatever algorithm the signer uses.
     */
    public VerificationResult verifyDetached(byte[] content2, byte[] signature) {
        try {
            ContentInfo parser2 = new ContentInfo(null);
            parser2.decode(signature);
            return verifySigners(parser2, null, ByteUtil.forName("md5").digest(content2), ByteUtil.forName("sha1").digest(content2), ByteUtil.forName("sha-256").digest(content2), ByteUtil.forName("sha-384").digest(content2), ByteUtil.forName("sha-512").digest(content2), ByteUtil.forName("sha-224").digest(content2));
        } catch (Exception ex) {
            if (ex instanceof CodedException) {
                CodedException eb = (CodedException) ex;
                throw new VerificationException(eb, eb.getCode(), eb.getMessage());
            }
            throw new VerificationException(ex, 196, CodedException.messageOf(ex));
        }
    }

    /**
     * Checks the SignedData's overall shape and then delegates each signer to verifySigner.
     */
    private VerificationResult verifySigners(ContentInfo parser2, VerifyCallback callback2, byte[] sigMD5, byte[] sigSHA1, byte[] sigSHA256, byte[] sigSHA384, byte[] sigSHA512, byte[] sigSHA224) {
        VerificationException firstError;
        // A parser that has not finished decoding means the signature data ended early, reported
        // as code 447.
        if (!parser2.decoded) {
            throw new VerificationException(447, "No more data.");
        } else if (!(parser2.content.value instanceof SignedData)) {
            throw new VerificationException(196, "Signature is not a correct PKCS7 signature.");
        } else {
            SignedData signData = (SignedData) parser2.content.value;
            if (signData.signerInfos.size() <= 0) {
                throw new VerificationException(196, "Message was signed by multiple signers, or none.");
            } else if (signData.digestAlgorithms.size() != 1) {
                throw new VerificationException(196, "Signed message contained multiple message digests, or else none.");
            } else if (signData.signerInfos.size() == 1) {
                return verifySigner(parser2, 0, callback2, sigMD5, sigSHA1, sigSHA256, sigSHA384, sigSHA512, sigSHA224);
            } else {
                // With several signers, the first one that verifies is returned. If all fail, the
                // error thrown is signer 0's: when i is above 0, firstError takes the saved
                // firstError2, so the value saved at i == 0 is kept.
                VerificationException firstError2 = null;
                int i = 0;
                while (i < signData.signerInfos.size()) {
                    try {
                        return verifySigner(parser2, i, callback2, sigMD5, sigSHA1, sigSHA256, sigSHA384, sigSHA512, sigSHA224);
                    } catch (VerificationException ex) {
                        if (i == 0) {
                            firstError = ex;
                        } else {
                            firstError = firstError2;
                        }
                        i++;
                        firstError2 = firstError;
                    }
                }
                throw firstError2;
            }
        }
    }

    /**
     * Verifies one signer. It builds the issuer name and serial, finds the matching certificate,
     * picks the content digest, checks the signed attributes and then checks the signature value.
     * Any failure comes out as a VerificationException.
     */
    private VerificationResult verifySigner(ContentInfo parser2, int signerIndex, VerifyCallback callback2, byte[] sigMD5, byte[] sigSHA1, byte[] sigSHA256, byte[] sigSHA384, byte[] sigSHA512, byte[] sigSHA224) {
        try {
            VerificationResult data = new VerificationResult();
            SignedData signData = (SignedData) parser2.content.value;
            AlgorithmIdentifier digestAlgorithm = (AlgorithmIdentifier) signData.digestAlgorithms.get(0);
            ChainedFilter signerInfo = (ChainedFilter) signData.signerInfos.get(signerIndex);
            // The signer's digest OID must equal the single digest algorithm declared for the
            // SignedData.
            if (!signerInfo.firstNode.id.oid.equals(digestAlgorithm.id.oid)) {
                throw new VerificationException(220, "Mismatch in message digest algorithm information.");
            }
            data.encryptionAlgorithm = AlgorithmNames.nameOf(signerInfo.secondNode.id.oid);
            // With PSS, the salt length comes from the algorithm parameters; for every other OID
            // it stays -1.
            boolean bPss = signerInfo.secondNode.id.oid.equals("1.2.840.113549.1.1.10");
            int saltLength = -1;
            if (bPss) {
                Sha1ParamsSequence pssParams = new Sha1ParamsSequence();
                pssParams.decode(signerInfo.secondNode.params.encode());
                saltLength = pssParams.lengthField.number;
            } else if (this.requirePss) {
                throw new CodedException(192, "S/MIME message was not signed with RSASSA-PSS.");
            }
            // Only the listed RSA and EC OIDs, or PSS, are accepted; anything else fails with code
            // 220.
            if (!(signerInfo.secondNode.id.oid.equals("1.2.840.113549.1.1.1") || signerInfo.secondNode.id.oid.equals("1.2.840.113549.1.1.4") || signerInfo.secondNode.id.oid.equals("1.2.840.113549.1.1.5") || signerInfo.secondNode.id.oid.equals("1.2.840.113549.1.1.11") || signerInfo.secondNode.id.oid.equals("1.2.840.113549.1.1.12") || signerInfo.secondNode.id.oid.equals("1.2.840.113549.1.1.13") || signerInfo.secondNode.id.oid.equals("1.2.840.113549.1.1.14") || signerInfo.secondNode.id.oid.equals("1.2.840.10045.2.1") || signerInfo.secondNode.id.oid.equals("1.2.840.10045.4.1") || signerInfo.secondNode.id.oid.equals("1.2.840.10045.4.3.1") || signerInfo.secondNode.id.oid.equals("1.2.840.10045.4.3.2") || signerInfo.secondNode.id.oid.equals("1.2.840.10045.4.3.3") || signerInfo.secondNode.id.oid.equals("1.2.840.10045.4.3.4") || bPss)) {
                throw new VerificationException(220, "Message digest was encrypted with unknown algorithm: " + signerInfo.secondNode.id.oid);
            }
            byte[] serialNumberBytes = signerInfo.element.serialNumber.value;
            // The serial is read as unsigned and written in hex, then left-padded to two digits
            // per byte. Example: bytes {0x00, 0x0A} give "a", padded to "000a".
            BigInteger serialNumberBig = new BigInteger(1, serialNumberBytes);
            String serialNumber = serialNumberBig.toString(16);
            for (int i2 = serialNumber.length(); i2 < serialNumberBytes.length * 2; i2++) {
                serialNumber = "0" + serialNumber;
            }
            byte[] encrypted = signerInfo.asn1Field.value;
            // Builds the issuer DN as "type=value" pairs joined with ", ". Values that contain a
            // comma are quoted, and OIDs with a known name are replaced by that name.
            Vector rdns = signerInfo.element.issuer.encoder.elements;
            String issuerDn = "";
            int r = 0;
            while (r < rdns.size()) {
                Vector nvs = ((SequenceEncoder) rdns.get(r)).elements;
                for (int n = 0; n < nvs.size(); n++) {
                    Asn1Rdn nv = (Asn1Rdn) nvs.get(n);
                    String oid = nv.type.oid;
                    String value;
                    // Values with tag 30 are decoded as UTF-16BE; all other tags go through
                    // CodecUtil.toText.
                    if (nv.attributeValue.tag == 30) {
                        value = CodecUtil.decodeString(nv.attributeValue.value, "UTF-16BE");
                    } else {
                        value = CodecUtil.toText(nv.attributeValue.value);
                    }
                    if (value.indexOf(",") >= 0) {
                        value = "\"" + value + "\"";
                    }
                    if (CertificateCodec.nameType(oid) != null) {
                        oid = CertificateCodec.nameType(oid);
                    }
                    issuerDn = issuerDn + (issuerDn.length() > 0 ? ", " : "") + oid + "=" + value;
                }
                r++;
            }
            // The callback receives the issuer and serial before any certificate lookup, so it
            // sees them even if verification fails later.
            if (callback2 != null) {
                callback2.onSignerInfo(issuerDn, serialNumber);
            }
            Certificate2 foundCert = null;
            // Looks for a supplied certificate whose normalized issuer and serial bytes equal the
            // signer's, logging each comparison when the logger is enabled.
            if (this.certificates != null && this.certificates.size() > 0) {
                for (int i3 = 0; i3 < this.certificates.size(); i3++) {
                    foundCert = (Certificate2) this.certificates.get(i3);
                    if (this.logger != null && this.logger.isEnabled()) {
                        ByteBuilder3 b = new ByteBuilder3();
                        b.appendFormat("SignerCert issuer: %s, serialNumber: %s\r\n", CertificateCodec.normalizeName(foundCert.getIssuer()), foundCert.getSerialNumber());
                        b.appendFormat("SignerInfo issuer: %s, serialNumber: %s", CertificateCodec.normalizeName(issuerDn), serialNumber);
                        this.logger.log(".verify", b.toByteArray(), 0, b.length());
                    }
                    if (foundCert != null && CertificateCodec.normalizeName(foundCert.getIssuer()).equals(CertificateCodec.normalizeName(issuerDn)) && CodecUtil.bytesEqual(CodecUtil.hexToBytes(foundCert.getSerialNumber()), serialNumberBytes)) {
                        break;
                    }
                    foundCert = null;
                }
                // The second pass does not stop early. foundCert ends as the last entry when that
                // entry's store name is "*" (after loadFromStore), and as null otherwise; a failed
                // store load gives code 201.
                if (foundCert == null) {
                    for (int i4 = 0; i4 < this.certificates.size(); i4++) {
                        foundCert = (Certificate2) this.certificates.get(i4);
                        if (foundCert != null && foundCert.getStoreName().equals("*")) {
                            try {
                                foundCert.loadFromStore(issuerDn, serialNumber);
                            } catch (Exception e) {
                                throw new VerificationException(201, "The certificate was not found in the specified store. The expected certificate's serial number is: " + serialNumber + ".");
                            }
                        } else {
                            foundCert = null;
                        }
                    }
                }
                // Falls back to the first supplied certificate; the serial check below rejects it
                // with 201 if it does not match.
                if (foundCert == null) {
                    foundCert = (Certificate2) this.certificates.get(0);
                }
            }
            CertificateElement signerCert2 = null;
            // With no usable supplied certificate bytes, the signer certificate must come from the
            // certificates embedded in the message.
            byte[] certBytes = foundCert == null ? BaseStore.NO_CERT_BYTES : foundCert.getCertificateData();
            if (certBytes == null || certBytes.length == 0) {
                if (signData.certificates.size() != 0) {
                    int r2 = 0;
                    while (r2 < signData.certificates.size()) {
                        CertificateHolder cert = (CertificateHolder) signData.certificates.get(r2);
                        CertificateElement tbsCert = null;
                        if (cert.certificate != null) {
                            tbsCert = cert.certificate;
                        } else if (cert.extendedCertificate != null) {
                            tbsCert = cert.extendedCertificate.certificate;
                        } else {
                            throw new VerificationException(196, "Signed content contained an empty certificate.");
                        }
                        // The first embedded certificate whose tbs.versionField bytes equal the
                        // serial becomes the signer. Every certificate after it goes into
                        // extraCertificates; the ones before it are not kept.
                        if (signerCert2 == null) {
                            if (CodecUtil.bytesEqual(tbsCert.tbs.versionField.value, serialNumberBytes)) {
                                signerCert2 = tbsCert;
                                certBytes = signerCert2.encode();
                            }
                        } else {
                            this.extraCertificates.add(new Certificate2(tbsCert.encode()));
                        }
                        r2++;
                    }
                    if (signerCert2 == null) {
                        throw new VerificationException(201, "Could not find a certificate matching the signature. The expected certificate's serial number is: " + serialNumber + ".");
                    }
                } else {
                    throw new VerificationException(198, "A certificate was not provided, and was not included in the signed message. The expected certificate's serial number is: " + serialNumber + ".");
                }
            } else {
                // Supplied certificate bytes are decoded and must carry the signer's serial.
                signerCert2 = new ByteContent();
                signerCert2.decode(certBytes);
                if (!CodecUtil.bytesEqual(signerCert2.tbs.versionField.value, serialNumberBytes)) {
                    throw new VerificationException(201, "The certificate specified does not match the signature. The expected certificate's serial number is: " + serialNumber + ".");
                }
            }
            AsnElement message = signerCert2.tbs.nameField.publicKey();
            byte[] decrypted = null;
            // RSA recovery is used only when verifyContent is set and the signer is not PSS; the
            // key is cast to RsaPublicKey.
            if (this.verifyContent && !bPss) {
                byte[] modulus = ((RsaPublicKey) message).modulus.value;
                byte[] exp = ((RsaPublicKey) message).exponent.value;
                decrypted = RsaMath.recover(encrypted, modulus, exp);
            }
            // Chooses which precomputed content digest applies and the name reported for it; an
            // unknown hash fails with code 196.
            String cryptHash = AlgorithmNames.hashNameOf(digestAlgorithm.id.oid);
            if (cryptHash.equals("md5")) {
                data.digestName = "md5";
                data.digest = sigMD5;
            } else if (cryptHash.equals("sha1")) {
                data.digestName = "sha1";
                data.digest = sigSHA1;
            } else if (cryptHash.equals("sha256")) {
                data.digestName = "sha-256";
                data.digest = sigSHA256;
            } else if (cryptHash.equals("sha384")) {
                data.digestName = "sha-384";
                data.digest = sigSHA384;
            } else if (cryptHash.equals("sha512")) {
                data.digestName = "sha-512";
                data.digest = sigSHA512;
            } else if (cryptHash.equals("sha224")) {
                data.digestName = "sha-224";
                data.digest = sigSHA224;
            } else {
                throw new VerificationException(196, "Unsupported hash algorithm: " + digestAlgorithm.id.oid);
            }
            byte[] contentDigest = CodecUtil.copy(data.digest);
            byte[] toVerify = null;
            // Without signed attributes, the content digest itself is what was signed. With them,
            // the re-tagged attributes are hashed, and the one attribute whose error text names
            // the Message Digest must hold exactly one value equal to the content digest.
            if (!signerInfo.taggedZero.present) {
                toVerify = contentDigest;
            } else {
                byte[] signedAttrs = signerInfo.taggedZero.encode();
                // signed attributes are hashed with a SET tag instead of the implicit [0] tag
                signedAttrs[0] = 49;
                byte[] signedAttrsDigest = digestWithAlgorithm(signedAttrs, digestAlgorithm.id.oid);
                toVerify = signedAttrsDigest;
                boolean digestAttrOk = false;
                for (int i5 = 0; i5 < signerInfo.taggedZero.size(); i5++) {
                    if (((CmsAttribute) signerInfo.taggedZero.get(i5)).oid.oid.equals("1.2.840.113549.1.9.4")) {
                        AttributeSet dset = ((CmsAttribute) signerInfo.taggedZero.get(i5)).values;
                        if (dset.size() == 1) {
                            AsnElement messageDigestAttr = dset.get(0);
                            BytesPacket md = new BytesPacket();
                            md.decode(messageDigestAttr.encode());
                            if (!bytesEqual(md.value, contentDigest)) {
                                throw new VerificationException(196, "Message digest mismatch in signature.");
                            }
                            digestAttrOk = true;
                        } else {
                            throw new VerificationException(196, "Could not find Message Digest in authenticatedAttributes.");
                        }
                    } else if (((CmsAttribute) signerInfo.taggedZero.get(i5)).oid.oid.equals("1.2.840.113549.1.9.15")) {
                        AttributeSet vset = ((CmsAttribute) signerInfo.taggedZero.get(i5)).values;
                        // Only the first value of this attribute is read; its algorithm names,
                        // without duplicates, become the capabilities string.
                        if (vset.size() >= 1) {
                            data.smimeCapabilities = distinctSubjectNames(vset.get(0).value);
                        }
                    } else if (((CmsAttribute) signerInfo.taggedZero.get(i5)).oid.oid.equals("1.2.840.113549.1.9.5")) {
                        AttributeSet vset2 = ((CmsAttribute) signerInfo.taggedZero.get(i5)).values;
                        if (vset2.size() >= 1) {
                            // The first value is decoded as a UtcTime, and its time string becomes
                            // the reported signing time.
                            AsnElement messageSigningTimeAttr = vset2.get(0);
                            UtcTime sa = new UtcTime();
                            sa.decode(messageSigningTimeAttr.encode());
                            data.signingTime = sa.time;
                        }
                    }
                }
                // Signed attributes without the digest attribute are rejected, even if everything
                // else matched.
                if (!digestAttrOk) {
                    throw new VerificationException(196, "Unable to find message digest in signature.");
                }
            }
            // The signature passes if the recovered bytes equal the expected digest directly, or
            // if they decode as a DigestInfo whose digest value equals it.
            if (this.verifyContent && !bPss) {
                if (!bytesEqual(toVerify, decrypted)) {
                    DigestInfo v = new DigestInfo();
                    v.decode(decrypted);
                    if (!bytesEqual(toVerify, v.digest.value)) {
                        throw new VerificationException(196, "Signature is not valid!");
                    }
                }
            } else {
                // In the verifyRaw path the key material follows the certificate's signature
                // algorithm name: EC key data when the name contains "ECDSA", RSA modulus and
                // exponent otherwise.
                Object km = null;
                if (!CertificateCodec.getSignatureAlgorithmName(signerCert2.signatureAlgorithm.id.oid).contains("ECDSA")) {
                    RsaKeyMaterial km2 = new RsaKeyMaterial();
                    km2.exponent = ((RsaPublicKey) message).exponent.value;
                    km2.modulus = ((RsaPublicKey) message).modulus.value;
                    km = km2;
                } else {
                    PaddedBlock km3 = new PaddedBlock();
                    km3.keyBits = EcPointEncoder.lookup(DerReader.decodeOid(signerCert2.tbs.nameField.algorithm.params.value));
                    byte[] points = message.value;
                    // The public point is split into equal halves after its first byte. Example: a
                    // 65-byte point gives 32-byte x and y.
                    int octetLen = (points.length - 1) / 2;
                    byte[] x = new byte[octetLen];
                    byte[] y = new byte[octetLen];
                    CurveLookup.splitPoint(points, x, y);
                    km3.bufferB = x;
                    km3.bufferC = y;
                    km = km3;
                }
                // The hash name is passed in both hash positions, and saltLength is -1 unless the
                // signer uses PSS.
                if (!ByteUtil.verifyRaw(km, encrypted, toVerify, cryptHash, bPss, cryptHash, saltLength, this.strictMode)) {
                    throw new VerificationException(196, "Signature is not valid!");
                }
            }
            // The reported signer certificate is built from the bytes that were matched, whether
            // supplied or embedded.
            data.signerCert = new Certificate2(certBytes);
            return data;
        } catch (Exception ex) {
            // CodedException codes are kept; any other failure becomes code 196.
            if (ex instanceof CodedException) {
                CodedException eb2 = (CodedException) ex;
                throw new VerificationException(eb2, eb2.getCode(), eb2.getMessage());
            }
            throw new VerificationException(ex, 196, CodedException.messageOf(ex));
        }
    }

    /**
     * Reads a run of concatenated DER elements and returns the distinct algorithm names of their
     * OIDs, in first-seen order and joined with commas; empty input gives "".
     */
    private static String distinctSubjectNames(byte[] buffer2) {
        Vector subjectNames = new Vector();
        byte[] data = buffer2;
        while (data.length > 0) {
            DerReader h = new DerReader(data);
            h.readHeader();
            // Parsing stops at the first element whose tag lacks bit 0x10 or whose length cannot
            // be read, and the names found so far are kept.
            if ((h.getTag() & 0x10) != 16 || DerReader.elementLength(data, 0) < 0) {
                break;
            }
            // Splits off the first whole element; the rest becomes the input for the next round.
            byte[] field = new byte[DerReader.elementLength(data, 0)];
            byte[] temp = new byte[(data.length - field.length)];
            System.arraycopy(data, 0, field, 0, field.length);
            System.arraycopy(data, field.length, temp, 0, temp.length);
            data = temp;
            DerReader w = new DerReader(field);
            w.parse();
            String subjectName = AlgorithmNames.nameOf(w.getOid());
            boolean found = false;
            int i = 0;
            // A linear search keeps each name only once.
            while (true) {
                if (i >= subjectNames.size()) {
                    break;
                } else if (subjectNames.get(i).equals(subjectName)) {
                    found = true;
                    break;
                } else {
                    i++;
                }
            }
            if (!found) {
                subjectNames.add(subjectName);
            }
        }
        String subjects = "";
        for (int i2 = 0; i2 < subjectNames.size(); i2++) {
            if (i2 == 0) {
                subjects = subjects + subjectNames.get(i2);
            } else {
                subjects = subjects + "," + subjectNames.get(i2);
            }
        }
        return subjects;
    }

    /**
     * Collects content in bufferData. When the total would reach the buffer's capacity, the held
     * bytes and the new ones are hashed and written together in one block. Example: 65000 held
     * plus 600 new gives one 65600-byte write and resets the count to 0.
     */
    public void bufferInput(byte[] input_buffer, int offset, int length) {
        // Because the test uses >=, a chunk that would exactly fill the 65536-byte buffer is also
        // written at once.
        if (this.bufferedCount + length >= this.bufferData.length) {
            byte[] newBuffer = new byte[(this.bufferedCount + length)];
            System.arraycopy(this.bufferData, 0, newBuffer, 0, this.bufferedCount);
            System.arraycopy(input_buffer, offset, newBuffer, this.bufferedCount, length);
            updateDigests(newBuffer, 0, newBuffer.length);
            this.sink.write(newBuffer, 0, newBuffer.length, false);
            this.bufferedCount = 0;
            return;
        }
        System.arraycopy(input_buffer, offset, this.bufferData, this.bufferedCount, length);
        this.bufferedCount += length;
    }

    /**
     * Fills micalg and boundary from the Content-Type headers. The first non-empty value found for
     * each is kept, and later headers are read only while one of them is still empty.
     */
    private void parseContentType(String headers, String[] micalg, String[] boundary) throws CodedException {
        boundary[0] = "";
        micalg[0] = "";
        Vector contentHeaders = new Vector();
        HeaderParser.parseHeaders(contentHeaders, headers);
        for (int i = 0; i < contentHeaders.size(); i++) {
            MimeHeader header = (MimeHeader) contentHeaders.elementAt(i);
            if (header.isNamed("Content-Type")) {
                if (micalg[0].length() <= 0 || boundary[0].length() <= 0) {
                    String hv = header.getValue();
                    int idx = hv.indexOf(59);
                    // Parameters are read only when character 59 occurs after position 0 of the
                    // header value; the text after it is parsed as parameters.
                    if (idx > 0) {
                        Vector contentParams = HeaderParams.parseParams(hv.substring(idx + 1).trim());
                        if (micalg[0].length() <= 0) {
                            micalg[0] = HeaderParams.getParam(contentParams, "micalg");
                        }
                        if (boundary[0].length() <= 0) {
                            boundary[0] = HeaderParams.getParam(contentParams, "boundary");
                        }
                    }
                }
                // Stops at the first Content-Type header that leaves both values set.
                if (micalg[0].length() > 0 && boundary[0].length() > 0) {
                    return;
                }
            }
        }
    }

    /**
     * Two nulls count as equal, a single null as unequal; otherwise the lengths and every byte
     * must match.
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the digest OID to a hash name and hashes the bytes; a lookup CryptoException is wrapped
     * in a CodedException.
     */
    private static byte[] digestWithAlgorithm(byte[] raw, String algorithm) throws CodedException {
        try {
            return ByteUtil.forName(AlgorithmNames.hashNameOf(algorithm)).digest(raw);
        } catch (CryptoException ex) {
            throw new CodedException(ex);
        }
    }

    /**
     * Decides by inspection whether the body is Base64. A byte below 43 that is not space, tab, CR
     * or LF, or any byte above 122, within the first 5000 bytes returns an unchanged copy;
     * otherwise the body is Base64-decoded.
     */
    private static byte[] decodeBody(byte[] input_buffer) throws CodedException {
        int testLimit = 5000;
        if (input_buffer.length < 5000) {
            testLimit = input_buffer.length;
        }
        // Only the first min(5000, length) bytes are tested, so an empty body goes straight to
        // Base64 decoding.
        for (int x = 0; x < testLimit; x++) {
            if (input_buffer[x] < 43 && input_buffer[x] != 32 && input_buffer[x] != 13 && input_buffer[x] != 10 && input_buffer[x] != 9) {
                return CodecUtil.copy(input_buffer);
            }
            if (input_buffer[x] > 122) {
                return CodecUtil.copy(input_buffer);
            }
        }
        return CodecUtil.decodeBase64(input_buffer);
    }

    private void updateDigests(byte[] input) {
        updateDigests(input, 0, input.length);
    }

    /**
     * Feeds the same range to every enabled digest so that all of them cover identical bytes. Any
     * failure becomes code 220.
     */
    private void updateDigests(byte[] input, int offset, int length) {
        try {
            if (this.md5Digest != null) {
                this.md5Digest.update(input, offset, length, input, 0);
            }
            if (this.sha1Digest != null) {
                this.sha1Digest.update(input, offset, length, input, 0);
            }
            if (this.sha256Digest != null) {
                this.sha256Digest.update(input, offset, length, input, 0);
            }
            if (this.sha384Digest != null) {
                this.sha384Digest.update(input, offset, length, input, 0);
            }
            if (this.sha512Digest != null) {
                this.sha512Digest.update(input, offset, length, input, 0);
            }
            if (this.sha224Digest != null) {
                this.sha224Digest.update(input, offset, length, input, 0);
            }
        } catch (Exception ex) {
            throw new CodedException(220, "Unable to calculate message digest.");
        }
    }

    /**
     * Returns null for a digest that was never enabled. Otherwise it applies an empty update and
     * returns the final hash; a failed update becomes code 220.
     */
    private byte[] finishDigest(SecureContext digest) {
        if (digest == null) {
            return null;
        }
        try {
            digest.update(new byte[0], 0, 0);
        } catch (Exception ex) {
            throw new CodedException(220, "Unable to calculate message digest.");
        }
        return digest.digest();
    }

    /**
     * Null or empty input is returned as is. Otherwise BaseStore.CRLF_PREFIX and then the
     * three-byte run 13, 13, 10 are each replaced with BaseStore.CRLF_SUFFIX.
     */
    private static byte[] appendTerminator(byte[] input_buffer) {
        if (input_buffer == null || input_buffer.length <= 0) {
            return input_buffer;
        }
        ByteBuilder buffer2 = new ByteBuilder();
        buffer2.append(input_buffer);
        buffer2.replace(BaseStore.CRLF_PREFIX, BaseStore.CRLF_SUFFIX);
        buffer2.replace(new byte[]{13, 13, 10}, BaseStore.CRLF_SUFFIX);
        return buffer2.toByteArray();
    }
}
