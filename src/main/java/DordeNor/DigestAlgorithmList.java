package DordeNor;

class DigestAlgorithmList extends AsnCollection {
	public DigestAlgorithmList() {
		this.tag = 49;
	}

	@Override
	public void serialize(DerReader writer) throws CertStoreException {
		DerReader children = new DerReader();

		for (int i = 0; i < items.size(); i++) {
			if (!(items.get(i) instanceof DigestAlgorithmId))
				throw new CertStoreException(222, "Type validation error in DigestAlgorithmIdentifiers.");

			((DigestAlgorithmId) items.get(i)).serialize(children);
		}

		children.setTag(tag);

		writer.writeRaw(children.toByteArray());
	}

	@Override
	protected AsnElement createItem() {
		return new DigestAlgorithmId();
	}
}
