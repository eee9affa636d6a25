package DordeNor;

import java.math.BigInteger;

/**
 * An ASN.1 INTEGER: {@link #number} for the small ones (versions, counts), the content octets for the
 * large ones (serial numbers, key parts).
 */
class Asn1Integer extends AsnElement
{
	public int number = 0;

	public Asn1Integer()
	{
		tag = 2;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		number = value.length == 0 ? 0 : new BigInteger(value).intValue();
		return finishDecode(data, offset + contentLength);
	}

	@Override
	public void encode(DerReader writer)
	{
		if (value.length == 0 || (value.length <= 4 && new BigInteger(value).intValue() != number))
		{
			value = BigInteger.valueOf(number).toByteArray();
		}
		super.encode(writer);
	}
}
