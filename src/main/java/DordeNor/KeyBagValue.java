package DordeNor;

/**
 * EncryptedPrivateKeyInfo ::= SEQUENCE { encryptionAlgorithm AlgorithmIdentifier, encryptedData OCTET STRING },
 * the value of a shrouded key bag.
 */
class KeyBagValue extends AsnElement
{
	public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	public BytesPacket encryptedData = new BytesPacket();

	public KeyBagValue()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { algorithm, encryptedData });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { algorithm, encryptedData });
	}
}
