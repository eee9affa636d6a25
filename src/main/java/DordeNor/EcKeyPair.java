package DordeNor;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * An EC key from its curve, public point and private value.
 */
class EcKeyPair extends EcPointEncoder
{
	public EcKeyPair(String curveName, ECPoint point, BigInteger d, String name)
	{
		super(name);
		curve = lookup(curveName);
		x = point.getAffineX();
		y = point.getAffineY();
		secret = d;
		buildKeys();
	}
}
