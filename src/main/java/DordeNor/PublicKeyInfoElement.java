package DordeNor;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }
 */
class PublicKeyInfoElement extends AsnElement
{
	public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	public AsnElement key = new AsnElement(3);

	public PublicKeyInfoElement()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		offset = algorithm.decode(data, offset);
		if (!algorithm.decoded)
		{
			return offset;
		}
		offset = key.decode(data, offset);
		if (!key.decoded)
		{
			return offset;
		}
		return finishDecode(data, offset);
	}

	@Override
	public void encode(DerReader writer)
	{
		DerReader content = new DerReader();
		algorithm.encode(content);
		key.encode(content);
		content.wrap(tag);
		writer.write(content.toByteArray());
	}

	/**
	 * The key the bit string holds: an {@link RsaPublicKey} for an RSA key, else an element whose content is
	 * the key's octets (the point of an EC key).
	 */
	public AsnElement publicKey()
	{
		byte[] octets = key.value.length > 0 ? CodecUtil.copyRange(key.value, 1, key.value.length - 1) : key.value;
		if (algorithm.id.oid.equals(CertificateCodec.RSA_OID))
		{
			RsaPublicKey rsa = new RsaPublicKey();
			rsa.decode(octets);
			return rsa;
		}
		return new BytesPacket(octets);
	}
}
