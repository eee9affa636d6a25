package DordeNor;

import java.math.BigInteger;

/**
 * A DSA public key in X.509 SubjectPublicKeyInfo.
 */
class DsaPublicKeyHolder extends DsaKeyData
{
	public DsaPublicKeyHolder(byte[] der, String name)
	{
		try
		{
			PublicKeyInfoElement info = new PublicKeyInfoElement();
			info.decode(der);
			DsaParams params = new DsaParams();
			params.decode(info.algorithm.params.encode());
			prime = new BigInteger(1, params.p.value);
			subprime = new BigInteger(1, params.q.value);
			generator = new BigInteger(1, params.g.value);
			Asn1Integer value = new Asn1Integer();
			value.decode(CodecUtil.copyRange(info.key.value, 1, info.key.value.length - 1));
			publicKey = new BigInteger(1, value.value);
		}
		catch (RuntimeException ex)
		{
			throw new CodedException(280, "Unknown ASN.1 format for DSA key.");
		}
		loadKeys(name);
	}
}
