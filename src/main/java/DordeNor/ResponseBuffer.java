package DordeNor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Bytes received in blocks and their UTF-8 text. A character cut between two blocks is completed
 * by the next block.
 */
public class ResponseBuffer {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final StringBuilder text = new StringBuilder();
	private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
	private byte[] pending = new byte[0];

	/**
	 * Replaces the content with a new block; the bytes of a character begun in the previous block
	 * are put in front of it.
	 */
	public void load(byte[] data) {
		bytes.reset();
		text.setLength(0);
		appendBytes(data);
	}

	/**
	 * Adds a block at the end.
	 */
	public void appendBytes(byte[] data) {
		if (data == null) {
			return;
		}
		bytes.write(data, 0, data.length);
		byte[] all = new byte[pending.length + data.length];
		System.arraycopy(pending, 0, all, 0, pending.length);
		System.arraycopy(data, 0, all, pending.length, data.length);
		ByteBuffer in = ByteBuffer.wrap(all);
		CharBuffer out = CharBuffer.allocate(all.length + 1);
		decoder.decode(in, out, false);
		out.flip();
		text.append(out);
		pending = new byte[in.remaining()];
		in.get(pending);
	}

	/**
	 * Adds the content of another buffer at the end.
	 */
	public void append(ResponseBuffer other) {
		byte[] b = other.getBytes();
		bytes.write(b, 0, b.length);
		text.append(other.getContent());
	}

	public void append(char c) {
		byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
		bytes.write(b, 0, b.length);
		text.append(c);
	}

	/**
	 * The text of the content.
	 */
	public String getContent() {
		return text.toString();
	}

	public String getText() {
		return getContent();
	}

	public byte[] getBytes() {
		return bytes.toByteArray();
	}

	/**
	 * The number of characters of the content.
	 */
	public int size() {
		return text.length();
	}

	/**
	 * The number of bytes of the content.
	 */
	public int length() {
		return bytes.size();
	}

	public void reset() {
		bytes.reset();
		text.setLength(0);
		pending = new byte[0];
		decoder.reset();
	}

	public void clear() {
		reset();
	}
}
