package DordeNor;

/**
 * Writes an EC private key as ECPrivateKey (SEC 1): version 1, the private value, the curve and the
 * public point.
 */
class EcKeyBlob
{
	EcKeyData keyData;

	public byte[] encode()
	{
		int curve = EcPointEncoder.forFieldSize(keyData.fieldSize);
		DerReader key = new DerReader();
		key.write(DerReader.encodeElement(2, new byte[] { 1 }));
		key.write(DerReader.encodeElement(4, EcKeyData.pad(keyData.secret, EcPointEncoder.getByteLength(keyData.fieldSize))));
		key.write(DerReader.encodeElement(0xa0, DerReader.encodeElement(6, DerReader.encodeOid(EcPointEncoder.OIDS[curve]))));
		byte[] point = EcPointEncoder.encodePoint(keyData.publicX, keyData.publicY, curve);
		byte[] bits = new byte[point.length + 1];
		System.arraycopy(point, 0, bits, 1, point.length);
		key.write(DerReader.encodeElement(0xa1, DerReader.encodeElement(3, bits)));
		key.wrap(0x30);
		return key.toByteArray();
	}
}
