package DordeNor;

import java.math.BigInteger;
import java.security.interfaces.EdECPublicKey;
import java.security.spec.EdECPoint;
import java.security.spec.NamedParameterSpec;

/**
 * An Ed25519 (variant 3) or Ed448 (variant 4) public key by its encoded point.
 */
class EdDsaPublicKey implements EdECPublicKey
{
	private static final long serialVersionUID = 1L;

	private final byte[] keyBytes;
	private final int variant;

	public EdDsaPublicKey(int variant, byte[] keyBytes)
	{
		this.variant = variant;
		this.keyBytes = keyBytes.clone();
	}

	public byte[] getKeyBytes()
	{
		return keyBytes.clone();
	}

	/**
	 * The point: y little-endian, with the parity of x in the top bit.
	 */
	public EdECPoint getPoint()
	{
		byte[] reversed = new byte[keyBytes.length];
		for (int i = 0; i < keyBytes.length; i++)
		{
			reversed[i] = keyBytes[keyBytes.length - 1 - i];
		}
		boolean xOdd = (reversed[0] & 0x80) != 0;
		reversed[0] &= 0x7f;
		return new EdECPoint(xOdd, new BigInteger(1, reversed));
	}

	/**
	 * The curve: Ed25519 3, Ed448 4.
	 */
	public EdDsaCurveSpec getCurve()
	{
		return new EdDsaCurveSpec(variant);
	}

	public NamedParameterSpec getParams()
	{
		return variant == 4 ? NamedParameterSpec.ED448 : NamedParameterSpec.ED25519;
	}

	public String getAlgorithm()
	{
		return "EdDSA";
	}

	public String getFormat()
	{
		return "X.509";
	}

	public byte[] getEncoded()
	{
		PublicKeyInfoElement info = new PublicKeyInfoElement();
		info.algorithm.id.oid = EdDsaKeyPair.oid(variant);
		byte[] bits = new byte[keyBytes.length + 1];
		System.arraycopy(keyBytes, 0, bits, 1, keyBytes.length);
		info.key.value = bits;
		return info.encode();
	}
}
