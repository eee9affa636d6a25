/*
 * Wraps an InputStream so that everything delivered through it also feeds a message digest, and
 * the first bytes delivered are the given header text rather than source data. The constructor
 * picks the algorithm from digestType, pads non-empty headers to end in a blank line, hashes them
 * and preloads them into the 65536-byte buffer. Reads then drain the buffer and refill it from the
 * source, hashing each chunk. The first time the source reports end, writeReport finalises the
 * digest and, when reportDirectory is non-empty, writes an XML verification file. getMicString
 * formats the finished digest with its algorithm name.
 */
package DordeNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MicDigestInputStream extends InputStream
{
    /**
     * Selects the algorithm: 1 is sha1, 2 is md5, 3 is sha-224, 4 is sha-256, 5 is sha-384 and 6
     * is sha-512. Any other value leaves messageDigest null, so nothing is hashed and digest stays
     * null.
     */
    private int digestType;

    /**
     * Index of the next byte to return, where bytes from readPos up to bufferLength are still
     * unread.
     */
    private int readPos;

    /**
     * Count of valid bytes in buffer, which is zero or negative once the source has reported end.
     */
    private int bufferLength;

    /**
     * Set by the first writeReport call, so the digest is finalised and the report written only
     * once.
     */
    private boolean eof;

    private byte[] buffer;

    /**
     * Null until a read reaches the end of the source, and it stays null when no algorithm was
     * selected.
     */
    private byte[] digest;

    private String reportDirectory;

    private String originalMdnOptions;

    private String reportFileName;

    private String customData;

    private InputStream source;

    private Hasher messageDigest;

    public byte[] getDigest()
    {
        return this.digest;
    }

    /**
     * Returns null before the digest exists, and otherwise the raw digest passed through
     * CodecUtil.encode with its flag false.
     */
    public byte[] getDigestBytes()
    {
        if (this.digest == null)
        {
            return null;
        }
        return CodecUtil.encode(this.digest, false);
    }

    @Override
    public int read() throws IOException
    {
        // A refill at the end of the source leaves bufferLength at 0 or -1, and the next check
        // turns that into -1.
        if (this.readPos >= this.bufferLength)
        {
            this.fillBuffer();
        }
        if (this.bufferLength <= 0)
        {
            return -1;
        }
        // Masking to 0 to 255 makes a 0xFF byte come back as 255 rather than the end marker -1.
        return this.buffer[this.readPos++] & 0xff;
    }

    @Override
    public int read(byte[] bytes) throws IOException
    {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException
    {
        // The first byte comes through read(), so a stream already at its end returns -1 here
        // instead of 0.
        int read = read();
        if (read == -1)
        {
            return -1;
        }
        bytes[offset] = (byte) read;
        int count = 1;
        // Copies from the buffer and refills it until length bytes are delivered or the source
        // ends. For example, with length 100 and 30 bytes left, it copies 29 after the first byte,
        // refills, and then copies up to 70 more.
        while (count < length)
        {
            if (this.readPos >= this.bufferLength)
            {
                this.fillBuffer();
            }
            if (this.bufferLength <= 0)
            {
                // The loop stops at the end of the source and returns the partial count, which is
                // at least 1 here.
                break;
            }
            int min = Math.min(length - count, this.bufferLength - this.readPos);
            ArrayUtil.copy(this.buffer, this.readPos, bytes, offset + count, min);
            count += min;
            this.readPos += min;
        }
        return count;
    }

    @Override
    public int available() throws IOException
    {
        // Reports only the source's count, not bytes still waiting in buffer such as the preloaded
        // headers.
        return this.source.available();
    }

    @Override
    public void close() throws IOException
    {
        // Closing does not finalise the digest, which is produced only when a read reaches the end
        // of the source.
        this.source.close();
    }

    private void fillBuffer() throws IOException
    {
        // The whole buffer is overwritten, so this runs only after readPos has reached
        // bufferLength.
        this.bufferLength = this.source.read(this.buffer, 0, this.buffer.length);
        this.readPos = 0;
        if (this.bufferLength <= 0)
        {
            this.writeReport();
            return;
        }
        // Only freshly read bytes are hashed here, because the constructor already hashed the
        // preloaded headers.
        this.updateDigest(this.buffer, 0, this.bufferLength);
    }

    private void initDigest() throws CodedException
    {
        try
        {
            // Type 2 produces an md5 hasher only while BaseStore.md5Disabled is false, and
            // otherwise leaves messageDigest null.
            if (this.digestType == 2 && !BaseStore.md5Disabled)
            {
                this.messageDigest = new Hasher("md5");
            }
            if (this.digestType == 1)
            {
                this.messageDigest = new Hasher("sha1");
            }
            if (this.digestType == 4)
            {
                this.messageDigest = new Hasher("sha-256");
            }
            if (this.digestType == 5)
            {
                this.messageDigest = new Hasher("sha-384");
            }
            if (this.digestType == 6)
            {
                this.messageDigest = new Hasher("sha-512");
            }
            if (this.digestType == 3)
            {
                this.messageDigest = new Hasher("sha-224");
            }
            if (this.messageDigest != null)
            {
                this.messageDigest.reset();
            }
        }
        catch (Exception ex)
        {
            // Any failure creating or resetting the hasher is reported as CodedException 220.
            throw new CodedException(220, "Unknown crypto error: " + CodedException.messageOf(ex));
        }
    }

    private void updateDigest(byte[] data) throws CodedException
    {
        // Does nothing when no algorithm was selected.
        if (this.messageDigest != null)
        {
            this.messageDigest.update(data);
        }
    }

    private void updateDigest(byte[] data, int offset, int length) throws CodedException
    {
        if (this.messageDigest != null)
        {
            this.messageDigest.updateRange(data, offset, length);
        }
    }

    private void writeReport() throws CodedException
    {
        // Later end-of-source refills return here, so the digest is computed once.
        if (this.eof)
        {
            return;
        }
        this.eof = true;
        if (this.messageDigest != null)
        {
            this.digest = this.messageDigest.digest();
        }
        // With an empty reportDirectory the digest is kept but no file is written.
        if (this.reportDirectory.equals(""))
        {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<AsyncMDNVerificationData>\n");
        // getMicString ends with a CRLF, so that line break sits inside the OriginalContentMIC
        // element.
        stringBuffer.append("<OriginalContentMIC>" + this.getMicString() + "</OriginalContentMIC>\n");
        stringBuffer.append("<OriginalMDNOptions>" + this.originalMdnOptions + "</OriginalMDNOptions>\n");
        if (!CodecUtil.isNullOrEmpty(this.customData))
        {
            stringBuffer.append("<CustomData>" + this.customData + "</CustomData>\n");
        }
        stringBuffer.append("</AsyncMDNVerificationData>\n");
        // The report file is named reportFileName inside reportDirectory, and FileOutputStream
        // replaces any existing content.
        File file = new File(this.reportDirectory, this.reportFileName);
        byte[] bytes = CodecUtil.getBytes(stringBuffer.toString());
        FileOutputStream fileStream = null;
        try
        {
            fileStream = new FileOutputStream(file);
            fileStream.write(bytes, 0, bytes.length);
        }
        catch (IOException ex)
        {
            // A failure to open or write the file becomes CodedException 614, while a failure on
            // close is ignored.
            throw new CodedException(ex, 614, CodedException.messageOf(ex));
        }
        finally
        {
            try
            {
                if (fileStream != null)
                {
                    fileStream.close();
                }
            }
            catch (IOException ex2)
            {
            }
        }
    }

    public String getMicString()
    {
        // Stays empty while digest is null. For digestType 4 the result is the encoded digest
        // followed by ", sha-256" and a CRLF.
        String text = "";
        if (this.digest != null)
        {
            text += CodecUtil.toText(this.getDigestBytes());
            if (this.digestType == 2)
            {
                text += ", md5\r\n";
            }
            else if (this.digestType == 1)
            {
                text += ", sha1\r\n";
            }
            else if (this.digestType == 4)
            {
                text += ", sha-256\r\n";
            }
            else if (this.digestType == 5)
            {
                text += ", sha-384\r\n";
            }
            else if (this.digestType == 6)
            {
                text += ", sha-512\r\n";
            }
            else if (this.digestType == 3)
            {
                text += ", sha-224\r\n";
            }
        }
        return text;
    }

    public MicDigestInputStream(InputStream source, String signedHeaders, int digestType)
    {
        this.digestType = 0;
        this.bufferLength = 0;
        this.eof = false;
        this.buffer = new byte[65536];
        this.digest = null;
        this.reportDirectory = "";
        this.originalMdnOptions = "";
        this.reportFileName = "";
        this.customData = "";
        this.source = null;
        this.messageDigest = null;
        this.source = source;
        this.digestType = digestType;
        this.initDigest();
        // Makes non-empty headers end with CRLF CRLF. "A: b" gains four bytes, "A: b\r\n" gains
        // two, and text already ending in a blank line is kept; empty headers stay empty.
        if (signedHeaders.length() > 0 && !signedHeaders.endsWith("\r\n\r\n"))
        {
            if (signedHeaders.endsWith("\r\n"))
            {
                signedHeaders += "\r\n";
            }
            else
            {
                signedHeaders += "\r\n\r\n";
            }
        }
        byte[] bytes = CodecUtil.getBytes(signedHeaders);
        // The headers are hashed before any body bytes, so the digest covers the headers followed
        // by the source data.
        this.updateDigest(bytes);
        // Preloading lets the first reads return the headers, with readPos still 0. Headers longer
        // than 65536 bytes make this copy throw.
        System.arraycopy(bytes, 0, this.buffer, 0, bytes.length);
        this.bufferLength = bytes.length;
    }
}
