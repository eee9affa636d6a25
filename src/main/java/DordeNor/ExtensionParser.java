package DordeNor;

/**
 * Extensions ::= SEQUENCE OF Extension, each SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT
 * FALSE, extnValue OCTET STRING }.
 */
class ExtensionParser extends AsnCollection
{
	/**
	 * Reads the extensions of a certificate: the content of its [3] field.
	 */
	public void load(byte[] extensions)
	{
		decode(extensions);
	}

	/**
	 * The object identifier of the extension at the index.
	 */
	public String getOid(int index)
	{
		return new DerReader(get(index).value).get(0).getOid();
	}

	public boolean isCritical(int index)
	{
		DerReader extension = new DerReader(get(index).value);
		if (extension.size() < 3 || extension.get(1).getTag() != 1)
		{
			return false;
		}
		byte[] flag = extension.getBytes(1);
		return flag.length > 0 && flag[0] != 0;
	}
}
