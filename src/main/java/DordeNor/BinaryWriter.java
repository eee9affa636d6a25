package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BinaryWriter {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public BinaryWriter() {
    }

    public void writeLength(long value) throws IOException {
        if (value < 0L) {
            this.failWrite();
        }

        if (value < 251L) {
            this.writeByte((int)value);
        } else {
            if (value < 65535L) {
                this.writeByte(252);
                this.writeShort((int)value);
            } else if (value < 16777215L) {
                this.writeByte(253);
                this.writeMedium((int)value);
            } else {
                this.writeByte(254);
                this.writeLong(value);
            }

        }
    }

    public void writeNull() throws IOException {
        try {
            this.writeByte(251);
        } catch (Exception e) {
            this.rethrowAsIO(e);
        }

    }

    public void writeStringWithLength(String value, CharsetInfo charset) throws IOException {
        try {
            byte[] bytes = StringCodec.getBytes(value, charset.getEncodingName());
            if (bytes == null) {
                this.failWrite();
            }

            this.writeLength((long)bytes.length);
            this.writeBytes(bytes);
        } catch (Exception e) {
            this.rethrowAsIO(e);
        }

    }

    public void writeStringWithCount(String value, int charlen) throws IOException {
        try {
            byte[] bytes = CharsetCodec.encode(value, charlen);
            if (bytes == null) {
                this.failWrite();
            }

            this.writeBytes(bytes);
            this.writeBytes(CharsetCodec.terminator(charlen));
        } catch (Exception e) {
            this.rethrowAsIO(e);
        }

    }

    public void writeTerminatedString(String value, CharsetInfo charset) throws IOException {
        this.writeCharsetString(value + "\u0000", charset);
    }

    public void writeFixedString(String value, int charlen) throws IOException {
        try {
            byte[] bytes = CharsetCodec.encode(value, charlen);
            if (bytes == null) {
                this.failWrite();
            }

            this.writeBytes(bytes);
        } catch (Exception e) {
            this.rethrowAsIO(e);
        }

    }

    public void writeCharsetString(String value, CharsetInfo charset) throws IOException {
        try {
            byte[] bytes = StringCodec.getBytes(value, charset == null ? "iso-8859-1" : charset.getEncodingName());
            if (bytes == null) {
                this.failWrite();
            }

            this.writeBytes(bytes);
        } catch (Exception e) {
            this.rethrowAsIO(e);
        }

    }

    public void writeByte(int value) throws IOException {
        this.writeBytes(new byte[]{(byte)(255 & value)});
    }

    public void writeShort(int value) throws IOException {
        this.writeBytes(new byte[]{(byte)(255 & value), (byte)(255 & value >>> 8)});
    }

    public void writeMedium(int value) throws IOException {
        this.writeBytes(new byte[]{(byte)(255 & value), (byte)(255 & value >>> 8), (byte)(255 & value >>> 16)});
    }

    public void writeInt(int value) throws IOException {
        this.writeBytes(new byte[]{(byte)(255 & value), (byte)(255 & value >>> 8), (byte)(255 & value >>> 16), (byte)(255 & value >>> 24)});
    }

    public void writeLong(long value) throws IOException {
        this.writeBytes(new byte[]{(byte)((int)(255L & value)), (byte)((int)(255L & value >>> 8)), (byte)((int)(255L & value >>> 16)), (byte)((int)(255L & value >>> 24)), (byte)((int)(255L & value >>> 32)), (byte)((int)(255L & value >>> 40)), (byte)((int)(255L & value >>> 48)), (byte)((int)(255L & value >>> 56))});
    }

    public void writeFloat(float value) throws IOException {
        this.writeBytes(this.reverseBytes(ByteBuffer.allocate(4).putFloat(value).array()));
    }

    public void writeDouble(double value) throws IOException {
        this.writeBytes(this.reverseBytes(ByteBuffer.allocate(8).putDouble(value).array()));
    }

    public void writeBytes(byte[] value) throws IOException {
        try {
            this.buffer.write(value);
        } catch (IOException e) {
            this.rethrowAsIO(e);
        }

    }

    public byte[] reverseBytes(byte[] value) {
        byte[] ret = new byte[value.length];

        for(int i = 0; i < value.length; ++i) {
            ret[i] = value[value.length - i - 1];
        }

        return ret;
    }

    public byte[] toTaggedBytes(byte packetSequence) {
        int length = this.buffer.size();
        byte[] header = new byte[]{(byte)(255 & length), (byte)(255 & length >>> 8), (byte)(255 & length >>> 16), packetSequence};
        ByteArrayOutputStream fullOutput = new ByteArrayOutputStream();

        try {
            fullOutput.write(header);
            fullOutput.write(this.buffer.toByteArray());
        } catch (IOException e) {
            // writing to an in-memory stream does not fail
        }

        return fullOutput.toByteArray();
    }

    public byte[] toByteArray() {
        return this.buffer.toByteArray();
    }

    private void failWrite() throws IOException {
        this.rethrowAsIO((Exception)null);
    }

    private void rethrowAsIO(Exception rootCause) throws IOException {
        if (rootCause != null) {
            String message = "";
            message = rootCause.getMessage();
            throw new IOException(message);
        } else {
            throw new IOException(Messages.localize("Cannot write bytes to the stream."));
        }
    }
}
