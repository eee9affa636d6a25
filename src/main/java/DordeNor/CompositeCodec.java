/*
 * Encodes and decodes a tagged element that holds a header element followed by a body element.
 * Encoding writes both into one buffer and then wraps that buffer with the tag.
 */
package DordeNor;

class CompositeCodec extends AsnElement {

	AsnElement headerCodec;
	AsnElement bodyCodec;

	public CompositeCodec() {
		tag = 0x30;
		headerCodec = new AsnElement();
		bodyCodec = new AsnElement();
	}

	@Override
	public void encode(DerReader out) {
		DerReader payload = new DerReader();
		headerCodec.encode(payload);
		bodyCodec.encode(payload);

		payload.wrap(tag);
		out.write(payload.toByteArray());
	}

	/**
	 * Reads the header and then the body from the same data, each starting where the previous one
	 * ended.
	 */
	@Override
	protected int decodeContents(byte[] data, int p) {
		int pos; // current position of the operation
		// Get the headerCodec
		pos = headerCodec.decode(data, p);
		// If the header fails to decode, the method returns the position reached and neither reads
		// the body nor calls finishDecode.
		if (!headerCodec.decoded)
			return pos;
		// Get the bodyCodec
		pos = bodyCodec.decode(data, pos);

		if (!bodyCodec.decoded)
			return pos;

		// finish decoding this element
		pos = finishDecode(data, pos);
		return pos;
	}

}
