/*
 * Encodes a DER SEQUENCE (tag 0x30) of ContentInfo elements: each element is encoded into a
 * scratch buffer, which is then wrapped with the tag and written to the output.
 */
package DordeNor;

class ContentInfoList extends AsnCollection
{
	public ContentInfoList() {
		tag = 0x30;
	}

	@Override
	public void encode(DerReader bos) {
		DerReader aux = new DerReader();
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) instanceof ContentInfo)
				((ContentInfo) elements.get(i)).encode(aux);
			else
				throw new ApplicationException(222, "Type validation error in ContentInfos.");
		}

		aux.wrap(tag);
		bos.write(aux.toByteArray());
	}

	@Override
	protected AsnElement newElement() {
		return new ContentInfo();
	}

}
