package DordeNor;

class CompositeCodec extends AsnElement {

	HeaderElement headerCodec;
	BodyElement bodyCodec;

	public CompositeCodec() {
		tag = 0x30;
		headerCodec = new HeaderElement();
		bodyCodec = new BodyElement();
	}

	@Override
	public void encode(DerReader out) throws EncodingException {
		DerReader payload = new DerReader();
		headerCodec.encode(payload);
		bodyCodec.encode(payload);

		payload.wrap(tag);
		out.write(payload.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] data, int p) {
		int pos; // current position of the operation
		// Get the headerCodec
		pos = headerCodec.decode(data, p);
		if (!headerCodec.complete)
			return pos;
		// Get the bodyCodec
		pos = bodyCodec.decode(data, pos);

		if (!bodyCodec.complete)
			return pos;

		// finish decoding this element
		pos = finishDecode(data, pos);
		return pos;
	}

}
