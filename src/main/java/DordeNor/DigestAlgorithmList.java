/*
 * Encodes a collection whose elements must all be AlgorithmIdentifier objects. Each element is
 * encoded into a child buffer, the buffer is wrapped with the collection's tag, and the bytes are
 * written out. Decoding creates elements through newElement.
 */
package DordeNor;

class DigestAlgorithmList extends AsnCollection {
	public DigestAlgorithmList() {
		this.tag = 49;
	}

	@Override
	public void encode(DerReader writer) throws CertStoreException {
		DerReader children = new DerReader();

		for (int i = 0; i < elements.size(); i++) {
			// A wrong element type aborts with error code 222 before anything reaches the writer.
			if (!(elements.get(i) instanceof AlgorithmIdentifier))
				throw new CertStoreException(222, "Type validation error in DigestAlgorithmIdentifiers.");

			((AlgorithmIdentifier) elements.get(i)).encode(children);
		}

		children.wrap(tag);

		writer.write(children.toByteArray());
	}

	@Override
	protected AsnElement newElement() {
		return new AlgorithmIdentifier();
	}
}
