/*
 * Encodes text with a CharsetEncoder into a reusable byte buffer and hands each filled chunk to a
 * ByteSink. Malformed or unmappable input is replaced rather than rejected. The buffer size
 * defaults to 4096 and the charset to utf-8, and flush ends the current encoding run and starts a
 * fresh one.
 */
package DordeNor;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Encodes characters into a byte buffer and passes the bytes to a sink.
 */
public class StringEncodingWriter {
	
	private ByteSink sink;
	private CharsetEncoder encoder;
	private ByteBuffer buffer;
	
	public StringEncodingWriter(String charset, ByteSink sink) {
		this(4096, charset, sink);
	}
	
	public StringEncodingWriter(int bufferSize, ByteSink sink) {
		this(bufferSize, "utf-8", sink);
	}
	
	public StringEncodingWriter(int bufferSize, String charset, ByteSink sink) {
		this(bufferSize, Charset.forName(charset), sink);
	}
	
	public StringEncodingWriter(int bufferSize, Charset charset, ByteSink sink) {
		this.buffer = ByteBuffer.allocate(bufferSize);
		this.encoder = charset.newEncoder();		
		this.encoder.onMalformedInput(CodingErrorAction.REPLACE);
		this.encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.encoder.reset();
		this.sink = sink;
	}
	
	public void write(String txt) throws Exception {
		encode(CharBuffer.wrap(txt));
	}

	public void write(char[] chars, int charOffset, int charLen) throws Exception {
		encode(CharBuffer.wrap(chars, charOffset, charLen));
	}
	
	public void write(StringBuilder buffer) throws Exception {
		encode(CharBuffer.wrap(buffer));
	}
	
	public void flush() throws Exception {
		buffer.clear();
		// Signals end of input with an empty buffer so any held-back characters are emitted before
		// the encoder is flushed.
		encoder.encode(CharBuffer.allocate(0), buffer, true);
		CoderResult result = encoder.flush(buffer);
		if (result.isError()) result.throwException();
		drainBuffer();
		encoder.reset();				
	}
	
	public void finish() throws Exception {
		flush();
		encoder.reset();
	}
	
	private void encode(CharBuffer chars) throws Exception {
		CoderResult result;
		do {
			// Encode at least one CharBuffer of chars
			// and flush it into the output
			this.buffer.clear();
			// endOfInput is false, so the encoder may hold back a partial character, such as half
			// a surrogate pair, until a later write or flush.
			result = this.encoder.encode(	chars, 
											buffer,  
											false );		
			if (result.isError()) result.throwException();
			// Overflow means the buffer filled up; the loop drains it and continues until
			// underflow, when all input has been consumed.
			drainBuffer();
		} while (!result.isUnderflow());
	}
	
	private void drainBuffer() throws Exception {
		this.buffer.flip();
		// With a null sink the bytes are discarded, and empty chunks are not passed on.
		if (sink != null && buffer.remaining() > 0) {
			sink.write(buffer.array(), buffer.arrayOffset(), 
				buffer.remaining());
		}
		buffer.clear();
	}

}
