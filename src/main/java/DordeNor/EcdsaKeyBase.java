package DordeNor;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

/**
 * An ECDSA public key read from SSH data: its curve and point, and the SSH encodings of curves and points.
 */
abstract class EcdsaKeyBase extends KeyPairHolder
{
	protected int curve = -1;
	protected EcKeyData keyData;

	protected EcdsaKeyBase()
	{
		algorithm = 3;
	}

	/**
	 * The curve of an SSH curve name (nistp256 ...).
	 */
	protected static String decodeCurveName(String sshName)
	{
		return EcPointEncoder.curveName(sshName);
	}

	protected static int lookupCurve(String curveName)
	{
		return EcPointEncoder.lookup(curveName);
	}

	/**
	 * The parts of an uncompressed point on the curve.
	 */
	protected static EcKeyData decodeKey(byte[] encoded, String curveName)
	{
		ECPoint point = EcPointEncoder.decodePoint(encoded, curveName);
		EcKeyData data = new EcKeyData();
		data.fieldSize = EcPointEncoder.getFieldSize(curveName);
		data.x = point.getAffineX().toByteArray();
		data.y = point.getAffineY().toByteArray();
		return data;
	}

	/**
	 * Makes the public key of the curve and point; the key takes the name given.
	 */
	protected void applyPassword(String keyName)
	{
		if (curve < 0)
		{
			throw new ApplicationException(280, "Unsupported curve.");
		}
		try
		{
			jcePublicKey = getKeyFactory("EC", keyName).generatePublic(
				new ECPublicKeySpec(new ECPoint(new BigInteger(1, keyData.x), new BigInteger(1, keyData.y)), EcPointEncoder.parameters(curve)));
		}
		catch (java.security.GeneralSecurityException ex)
		{
			throw new ApplicationException(280, "Could not validate EC key data.");
		}
	}

	/**
	 * The field size of the curve in bits.
	 */
	protected static int fieldSizeOf(ECParameterSpec params)
	{
		return params.getCurve().getField().getFieldSize();
	}

	/**
	 * The SSH name of the curve (nistp256 ...).
	 */
	protected static String toCurveName(int curve)
	{
		return EcPointEncoder.SSH_NAMES[curve];
	}

	/**
	 * The uncompressed encoding of a point on the curve of the field size in bits.
	 */
	protected static byte[] encodePoint(byte[] x, byte[] y, int fieldSize)
	{
		return EcPointEncoder.encodePoint(x, y, EcPointEncoder.forFieldSize(fieldSize));
	}

	protected static byte[] toBytes(BigInteger number)
	{
		return number.toByteArray();
	}
}
