package DordeNor;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;

/**
 * The arithmetic of a NIST prime curve ({@link EcPointEncoder} numbering: P-256 0, P-384 1, P-521 2):
 * its field size, the check and encoding of a point, and the public point of a private value.
 */
class CryptoEngine
{
	private final ECParameterSpec spec;
	private final BigInteger prime;

	private CryptoEngine(ECParameterSpec spec)
	{
		this.spec = spec;
		this.prime = ((ECFieldFp)spec.getCurve().getField()).getP();
	}

	/**
	 * The curve of the index.
	 */
	static CryptoEngine create(int curve)
	{
		if (curve < 0 || curve >= EcPointEncoder.CURVES.length)
		{
			throw new CodedException(280, "Unsupported curve " + curve + ".");
		}
		return new CryptoEngine(EcPointEncoder.parameters(curve));
	}

	/**
	 * The size of a coordinate in bytes.
	 */
	public int getBlockSize()
	{
		return (spec.getCurve().getField().getFieldSize() + 7) / 8;
	}

	/**
	 * Whether the point (x, y) satisfies y^2 = x^3 + ax + b over the field.
	 */
	public boolean isOnCurve(BigInteger x, BigInteger y)
	{
		if (x.signum() < 0 || y.signum() < 0 || x.compareTo(prime) >= 0 || y.compareTo(prime) >= 0)
		{
			return false;
		}
		BigInteger right = x.pow(3).add(spec.getCurve().getA().multiply(x)).add(spec.getCurve().getB()).mod(prime);
		return y.modPow(BigInteger.valueOf(2), prime).equals(right);
	}

	/**
	 * The encoding of the point with coordinates of the field size: 04, x, y, or compressed 02/03 (the
	 * parity of y), x. A point to encrypt to is checked to lie on the curve first.
	 */
	static byte[] process(byte[] x, byte[] y, CryptoEngine curve, boolean forEncryption, boolean compressed)
	{
		if (forEncryption && !curve.isOnCurve(new BigInteger(1, x), new BigInteger(1, y)))
		{
			throw new CodedException(280, "The point is not on the curve.");
		}
		int size = curve.getBlockSize();
		byte[] encoded = new byte[compressed ? 1 + size : 1 + 2 * size];
		encoded[0] = (byte)(compressed ? 2 + (y[y.length - 1] & 1) : 4);
		System.arraycopy(x, 0, encoded, 1, size);
		if (!compressed)
		{
			System.arraycopy(y, 0, encoded, 1 + size, size);
		}
		return encoded;
	}

	/**
	 * The point k times the generator (the public point of the private value k), by doubling and adding in
	 * affine coordinates.
	 */
	public java.security.spec.ECPoint multiply(BigInteger k)
	{
		java.security.spec.ECPoint result = java.security.spec.ECPoint.POINT_INFINITY;
		java.security.spec.ECPoint addend = spec.getGenerator();
		for (int i = 0; i < k.bitLength(); i++)
		{
			if (k.testBit(i))
			{
				result = add(result, addend);
			}
			addend = add(addend, addend);
		}
		return result;
	}

	private java.security.spec.ECPoint add(java.security.spec.ECPoint p, java.security.spec.ECPoint q)
	{
		if (p.equals(java.security.spec.ECPoint.POINT_INFINITY))
		{
			return q;
		}
		if (q.equals(java.security.spec.ECPoint.POINT_INFINITY))
		{
			return p;
		}
		BigInteger px = p.getAffineX(), py = p.getAffineY(), qx = q.getAffineX(), qy = q.getAffineY();
		BigInteger slope;
		if (px.equals(qx))
		{
			if (!py.equals(qy) || py.signum() == 0)
			{
				return java.security.spec.ECPoint.POINT_INFINITY;
			}
			slope = px.pow(2).multiply(BigInteger.valueOf(3)).add(spec.getCurve().getA())
				.multiply(py.shiftLeft(1).modInverse(prime)).mod(prime);
		}
		else
		{
			slope = qy.subtract(py).multiply(qx.subtract(px).modInverse(prime)).mod(prime);
		}
		BigInteger x = slope.pow(2).subtract(px).subtract(qx).mod(prime);
		BigInteger y = slope.multiply(px.subtract(x)).subtract(py).mod(prime);
		return new java.security.spec.ECPoint(x, y);
	}
}
