package DordeNor;

class ContentInfoList extends Asn1SequenceOf
{
	public ContentInfoList() {
		tag = 0x30;
	}

	@Override
	public void encodeTo(Asn1Output bos) throws ApplicationException {
		Asn1Output aux = new Asn1Output();
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) instanceof ContentInfo)
				((ContentInfo) elements.get(i)).encodeTo(aux);
			else
				throw new ApplicationException(222, "Type validation error in ContentInfos.");
		}

		aux.wrap(tag);
		bos.write(aux.toByteArray());
	}

	@Override
	protected Asn1Primitive newElement() {
		return new ContentInfo();
	}

}
