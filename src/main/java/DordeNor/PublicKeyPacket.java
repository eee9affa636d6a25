/*
 * Holds a public-key packet's version, creation time, validity days, algorithm and key numbers,
 * and serialises them with writeBody and loads them with readBody in the same field order. Getters
 * call ensureParsed before reading a field, and setters call markModified, so reads see parsed
 * data and edits mark the packet as changed. writeKeyBody hashes a version-dependent view of the
 * key and caches the digest in bodyBuffer. writeKeyId derives the eight-byte key ID from that
 * digest or from the modulus. toKeyMaterial and setKeyMaterial convert between the packet and the
 * RSA, DSA and ElGamal key-material objects selected by the algorithm number.
 */
package DordeNor;

class PublicKeyPacket extends PacketBase
{
    /**
     * Accepted values are 2, 3 and 4; checkVersion rejects anything else when the version is set,
     * read or written.
     */
    private int version;
    private long creationTime;
    // Cached fingerprint, recomputed when the packet has changed.
    private ByteBuilder3 bodyBuffer = new ByteBuilder3();
    /**
     * Only written and read for versions 2 and 3; version 4 bodies carry no validity field.
     */
    private int validityDays;
    /**
     * Selects which key fields below are used: 1 to 3 use modulus and publicExponent, 16 uses
     * primeP, generator and publicValue, and 17 uses those three plus primeQ.
     */
    protected byte algorithm;
    protected ByteBuilder3 modulus = new ByteBuilder3();
    protected ByteBuilder3 publicExponent = new ByteBuilder3();
    protected ByteBuilder3 primeP = new ByteBuilder3();
    protected ByteBuilder3 primeQ = new ByteBuilder3();
    protected ByteBuilder3 generator = new ByteBuilder3();
    protected ByteBuilder3 publicValue = new ByteBuilder3();

    /**
     * New packets start as version 4 with the current creation time, algorithm 1 and zero validity
     * days, and every key field stays empty until it is set.
     */
    public PublicKeyPacket()
    {
        setTag(6);
        this.version = 4;
        this.creationTime = CryptoUtil.now();
        this.algorithm = 1;
        this.validityDays = 0;
    }

    public int getVersion()
    {
        ensureParsed();
        return this.version;
    }

    public void setVersion(int version)
    {
        // Setting the same version does nothing, so the packet is not marked modified.
        if (this.version != version)
        {
            // Validation runs before assignment, so a rejected version leaves the packet
            // unchanged.
            checkVersion(version);
            this.version = version;
            // Versions 2 and 3 force the old packet format; setting version 4 afterwards does not
            // switch the new format back on.
            if (this.version <= 3)
            {
                setNewFormat(false);
            }
            markModified();
        }
    }

    public long getCreationTime()
    {
        ensureParsed();
        return this.creationTime;
    }

    public int getValidityDays()
    {
        ensureParsed();
        return this.validityDays;
    }

    /**
     * Only a changed value marks the packet modified.
     */
    public void setValidityDays(int validityDays)
    {
        if (this.validityDays != validityDays)
        {
            this.validityDays = validityDays;
            markModified();
        }
    }

    public byte getAlgorithm()
    {
        ensureParsed();
        return this.algorithm;
    }

    public void setAlgorithm(byte algorithm)
    {
        if (this.algorithm != algorithm)
        {
            this.algorithm = algorithm;
            markModified();
        }
    }

    /**
     * Counts the bytes that follow any leading zeros in the modulus, or in primeP when there is no
     * modulus, and multiplies by eight. For example, a 129-byte modulus that starts with one zero
     * byte gives 128 * 8 = 1024. The count is per byte, so a top byte of 0x01 still adds a full 8
     * bits. Returns 0 when both fields are empty.
     */
    public int getKeyBits()
    {
        ensureParsed();
        if (this.modulus.length() > 0 || this.primeP.length() > 0)
        {
            ByteBuilder3 value = (this.modulus.length() > 0) ? this.modulus : this.primeP;
            int i = 0;
            while (value.getBytes()[i] == 0)
            {
                i++;
            }
            return (value.length() - i) * 8;
        }
        return 0;
    }

    public byte[] getModulus()
    {
        ensureParsed();
        return this.modulus.getBytes();
    }

    public int getModulusLength()
    {
        ensureParsed();
        return this.modulus.length();
    }

    /**
     * Unlike the scalar setters, the byte setters mark the packet modified even when the new data
     * equals the old.
     */
    public void setModulus(byte[] data, int length)
    {
        this.modulus.setBytes(data, length);
        markModified();
    }

    public byte[] getPublicExponent()
    {
        ensureParsed();
        return this.publicExponent.getBytes();
    }

    public int getPublicExponentLength()
    {
        ensureParsed();
        return this.publicExponent.length();
    }

    public void setPublicExponent(byte[] data, int length)
    {
        this.publicExponent.setBytes(data, length);
        markModified();
    }

    public byte[] getPrimeP()
    {
        ensureParsed();
        return this.primeP.getBytes();
    }

    public int getPrimePLength()
    {
        ensureParsed();
        return this.primeP.length();
    }

    public void setPrimeP(byte[] data, int length)
    {
        this.primeP.setBytes(data, length);
        markModified();
    }

    public byte[] getPrimeQ()
    {
        ensureParsed();
        return this.primeQ.getBytes();
    }

    public int getPrimeQLength()
    {
        ensureParsed();
        return this.primeQ.length();
    }

    public void setPrimeQ(byte[] data, int length)
    {
        this.primeQ.setBytes(data, length);
        markModified();
    }

    public byte[] getGenerator()
    {
        ensureParsed();
        return this.generator.getBytes();
    }

    public int getGeneratorLength()
    {
        ensureParsed();
        return this.generator.length();
    }

    public void setGenerator(byte[] data, int length)
    {
        this.generator.setBytes(data, length);
        markModified();
    }

    public byte[] getPublicValue()
    {
        ensureParsed();
        return this.publicValue.getBytes();
    }

    public int getPublicValueLength()
    {
        ensureParsed();
        return this.publicValue.length();
    }

    public void setPublicValue(byte[] data, int length)
    {
        this.publicValue.setBytes(data, length);
        markModified();
    }

    /**
     * Delegates to the inherited getLength; writeKeyBody uses it both as the two-byte length
     * prefix and as the count of body bytes to hash.
     */
    public int getBodyLength()
    {
        return getLength();
    }

    /**
     * Checks the version first, then copies the fields the algorithm uses into a new key-material
     * object. An algorithm outside 1 to 3, 16 and 17 throws error 109 with the algorithm's name.
     */
    public Object toKeyMaterial()
    {
        checkVersion(getVersion());
        switch (getAlgorithm())
        {
        case 1:
        case 2:
        case 3:
        {
            RsaKeyMaterial rsaKey = new RsaKeyMaterial();
            rsaKey.modulus = getModulus();
            rsaKey.exponent = getPublicExponent();
            return rsaKey;
        }
        case 16:
        {
            DsaKeyMaterial dsaKey = new DsaKeyMaterial();
            dsaKey.p = getPrimeP();
            dsaKey.g = getGenerator();
            dsaKey.y = getPublicValue();
            return dsaKey;
        }
        case 17:
        {
            ElGamalKeyMaterial elGamalKey = new ElGamalKeyMaterial();
            elGamalKey.y = getPublicValue();
            elGamalKey.p = getPrimeP();
            elGamalKey.g = getGenerator();
            elGamalKey.q = getPrimeQ();
            return elGamalKey;
        }
        default:
        {
            ByteBuilder3 message = new ByteBuilder3();
            message.setText("Unsupport public-key algorithms: ");
            message.appendText(CryptoUtil.algorithmName(getAlgorithm()));
            throw new CodedException(109, message.getText());
        }
        }
    }

    /**
     * Fills the fields that match the key material's class, then sets the matching algorithm
     * number; each setter marks the packet modified. Fields the chosen algorithm does not use keep
     * their earlier values.
     */
    public void setKeyMaterial(Object keyMaterial)
    {
        if ((keyMaterial instanceof RsaKeyMaterial))
        {
            RsaKeyMaterial rsaKey = (RsaKeyMaterial) keyMaterial;
            // Strip leading zero bytes from the modulus.
            while (rsaKey.modulus[0] == 0)
            {
                byte[] trimmed = new byte[rsaKey.modulus.length - 1];
                ArrayUtil.copy(rsaKey.modulus, 1, trimmed, 0, trimmed.length);
                rsaKey.modulus = trimmed;
            }
            setModulus(rsaKey.modulus, rsaKey.modulus.length);
            setPublicExponent(rsaKey.exponent, rsaKey.exponent.length);
            setAlgorithm((byte) 1);
        }
        else if ((keyMaterial instanceof ElGamalKeyMaterial))
        {
            ElGamalKeyMaterial elGamalKey = (ElGamalKeyMaterial) keyMaterial;
            setPublicValue(elGamalKey.y, elGamalKey.y.length);
            setPrimeP(elGamalKey.p, elGamalKey.p.length);
            setGenerator(elGamalKey.g, elGamalKey.g.length);
            setPrimeQ(elGamalKey.q, elGamalKey.q.length);
            setAlgorithm((byte) 17);
        }
        else if ((keyMaterial instanceof DsaKeyMaterial))
        {
            DsaKeyMaterial dsaKey = (DsaKeyMaterial) keyMaterial;
            setPrimeP(dsaKey.p, dsaKey.p.length);
            setGenerator(dsaKey.g, dsaKey.g.length);
            setPublicValue(dsaKey.y, dsaKey.y.length);
            setAlgorithm((byte) 16);
        }
        else
        {
            // For an unrecognised class, the error message names the packet's current algorithm,
            // not the argument's type.
            ByteBuilder3 message = new ByteBuilder3();
            message.setText("Unsupport public-key algorithms: ");
            message.appendText(CryptoUtil.algorithmName(getAlgorithm()));
            throw new CodedException(109, message.getText());
        }
    }

    /**
     * For version 4, the fingerprint from writeKeyBody is trimmed by its length minus 8, and its
     * first 8 remaining bytes are appended to target.
     */
    public void writeKeyId(ByteBuilder3 target)
    {
        checkVersion(getVersion());
        ByteBuilder3 fingerprint = new ByteBuilder3();
        if (getVersion() == 4)
        {
            writeKeyBody(fingerprint);
            fingerprint.trimStart(fingerprint.length() - 8);
            target.appendBytes(fingerprint.getBytes(), 8);
        }
        else
        {
            // Versions 2 and 3 take the last 8 bytes of the modulus instead; ensureParsed is
            // needed here because the field is read directly rather than through its getter.
            ensureParsed();
            target.appendBytes(this.modulus.getBytesFrom(this.modulus.length() - 8), 8);
        }
    }

    /**
     * Recomputes the digest only when none is cached or the packet is modified; otherwise it
     * reuses bodyBuffer. The result replaces the contents of target rather than being appended.
     */
    public void writeKeyBody(ByteBuilder3 target)
            throws CodedException
    {
        checkVersion(getVersion());
        if ((this.bodyBuffer.length() <= 0) || (isModified()))
        {
            ByteBuilder3 data = new ByteBuilder3();
            if (getVersion() == 4)
            {
                // 0x99 followed by the two-octet body length
                data.appendByte((byte) -103);
                writeInt(data, getBodyLength(), 2);
            }
            // The hash algorithm id depends on the version: 2 for version 4, and 1 for versions 2
            // and 3.
            SecureContext hash = CryptoUtil.createHash((getVersion() == 4) ? 2 : 1);
            try
            {
                // Version 4 hashes the prefix plus the whole serialised body. Versions 2 and 3
                // hash only the raw modulus and exponent bytes, with no MPI length headers.
                if (getVersion() == 4)
                {
                    data.appendBytes(getBody(), getBodyLength());
                }
                else if ((getVersion() == 2) || (getVersion() == 3))
                {
                    data.appendBytes(getModulus(), getModulusLength());
                    data.appendBytes(getPublicExponent(), getPublicExponentLength());
                }
                CryptoUtil.updateHash(hash, data.getBytes(), data.length());
                // The digest lands in bodyBuffer, which serves as the cache for later calls.
                CryptoUtil.finishHash(hash, this.bodyBuffer);
            }
            catch (KdfException e)
            {
                throw new CodedException(e);
            }
        }
        target.setBytes(this.bodyBuffer.getBytes(), this.bodyBuffer.length());
    }

    /**
     * Throws error 108, with the version in the message, for any value other than 2, 3 or 4.
     */
    private void checkVersion(int version)
    {
        if ((version != 2) && (version != 3) && (version != 4))
        {
            ByteBuilder3 message = new ByteBuilder3();
            message.setText("Do not support version ");
            message.appendNumber(version);
            message.appendText(" public key or public-subkey packet");
            throw new CodedException(108, message.getText());
        }
    }

    /**
     * Layout: version (1 byte), creation time, validity days (2 bytes, versions 2 and 3 only),
     * algorithm (1 byte), then the key MPIs. The MPI order for each algorithm must match readBody;
     * otherwise a written packet would parse into the wrong fields.
     */
    @Override
    protected void writeBody(ByteBuilder3 target)
            throws CodedException
    {
        checkVersion(this.version);
        writeInt(target, this.version, 1);
        writeTime(target, this.creationTime);
        if ((this.version == 2) || (this.version == 3))
        {
            writeInt(target, this.validityDays, 2);
        }
        writeInt(target, this.algorithm, 1);
        switch (this.algorithm)
        {
        case 1:
        case 2:
        case 3:
            writeMpi(target, this.modulus.getBytes(), this.modulus.length());
            writeMpi(target, this.publicExponent.getBytes(), this.publicExponent.length());
            break;
        case 16:
            writeMpi(target, this.primeP.getBytes(), this.primeP.length());
            writeMpi(target, this.generator.getBytes(), this.generator.length());
            writeMpi(target, this.publicValue.getBytes(), this.publicValue.length());
            break;
        case 17:
            writeMpi(target, this.primeP.getBytes(), this.primeP.length());
            writeMpi(target, this.primeQ.getBytes(), this.primeQ.length());
            writeMpi(target, this.generator.getBytes(), this.generator.length());
            writeMpi(target, this.publicValue.getBytes(), this.publicValue.length());
            break;
        // Unknown algorithms cannot be serialised and throw error 109.
        default:
        {
            ByteBuilder3 message = new ByteBuilder3();
            message.appendText("Unsupport public-key algorithms: ");
            message.appendText(CryptoUtil.algorithmName(this.algorithm));
            throw new CodedException(109, message.getText());
        }
        }
    }

    /**
     * Reads the fields in the order writeBody writes them, and checks the version right after
     * reading it so that nothing further is parsed for an unsupported version.
     */
    @Override
    protected void readBody()
            throws CodedException
    {
        this.version = readInt(1);
        checkVersion(this.version);
        this.creationTime = readTime();
        if ((this.version == 2) || (this.version == 3))
        {
            this.validityDays = readInt(2);
        }
        this.algorithm = (byte) readInt(1);
        // Each used field is cleared before readMpi fills it, so values from an earlier parse are
        // replaced. An algorithm outside 1 to 3, 16 and 17 matches no case and leaves the key
        // fields as they were.
        switch (this.algorithm)
        {
        case 1:
        case 2:
        case 3:
            this.modulus.clear();
            this.publicExponent.clear();
            readMpi(this.modulus);
            readMpi(this.publicExponent);
            break;
        case 16:
            this.primeP.clear();
            this.generator.clear();
            this.publicValue.clear();
            readMpi(this.primeP);
            readMpi(this.generator);
            readMpi(this.publicValue);
            break;
        case 17:
            this.primeP.clear();
            this.primeQ.clear();
            this.generator.clear();
            this.publicValue.clear();
            readMpi(this.primeP);
            readMpi(this.primeQ);
            readMpi(this.generator);
            readMpi(this.publicValue);
        }
    }

    /**
     * Appends the key ID, fingerprint, version, creation date, validity days (versions 2 and 3
     * only), algorithm name and key numbers in hex to the inherited output buffer. Because it
     * computes the key ID and fingerprint, an unsupported version throws here instead of printing.
     */
    @Override
    public String toString()
    {
        super.toString();
        this.output.appendText("\r\n\tKeyId: ");
        ByteBuilder3 buffer = new ByteBuilder3();
        writeKeyId(buffer);
        CryptoUtil.appendHex(buffer.getBytes(), buffer.length(), this.output);
        this.output.appendText("\r\n\tFingerPrint: ");
        buffer.clear();
        writeKeyBody(buffer);
        CryptoUtil.appendHex(buffer.getBytes(), buffer.length(), this.output);
        this.output.appendText("\r\n\tVersion: ");
        this.output.appendNumber(getVersion());
        this.output.appendText("\r\n\tCreated Time: ");
        CryptoUtil.appendDate(getCreationTime(), "dd-MMM-yyyy HH:mm:ss", this.output);
        if ((getVersion() == 2) || (getVersion() == 3))
        {
            this.output.appendText("\r\n\tExpire Days: ");
            this.output.appendNumber(getValidityDays());
        }
        this.output.appendText("\r\n\tAlgorithm: ");
        this.output.appendText(CryptoUtil.algorithmName(getAlgorithm()));
        switch (getAlgorithm())
        {
        case 1:
        case 2:
        case 3:
            this.output.appendText("\r\n\tn: ");
            CryptoUtil.appendHex(getModulus(), getModulusLength(), this.output);
            this.output.appendText("\r\n\te: ");
            CryptoUtil.appendHex(getPublicExponent(), getPublicExponentLength(), this.output);
            break;
        case 16:
            this.output.appendText("\r\n\tp: ");
            CryptoUtil.appendHex(getPrimeP(), getPrimePLength(), this.output);
            this.output.appendText("\r\n\tg: ");
            CryptoUtil.appendHex(getGenerator(), getGeneratorLength(), this.output);
            this.output.appendText("\r\n\ty: ");
            CryptoUtil.appendHex(getPublicValue(), getPublicValueLength(), this.output);
            break;
        case 17:
            this.output.appendText("\r\n\tp: ");
            CryptoUtil.appendHex(getPrimeP(), getPrimePLength(), this.output);
            this.output.appendText("\r\n\tq: ");
            CryptoUtil.appendHex(getPrimeQ(), getPrimeQLength(), this.output);
            this.output.appendText("\r\n\tg: ");
            CryptoUtil.appendHex(getGenerator(), getGeneratorLength(), this.output);
            this.output.appendText("\r\n\ty: ");
            CryptoUtil.appendHex(getPublicValue(), getPublicValueLength(), this.output);
            break;
        default:
            this.output.appendText("\r\n\tUnsupported public-key algorithm!!!");
        }
        return this.output.getText();
    }
}
