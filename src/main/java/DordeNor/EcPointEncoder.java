package DordeNor;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

/**
 * An EC key on a NIST curve (P-256 0, P-384 1, P-521 2): the public point x, y and the private value,
 * and the encoding of points.
 */
class EcPointEncoder extends KeyPairHolder
{
	static final String[] CURVES = { "secp256r1", "secp384r1", "secp521r1" };
	static final String[] SSH_NAMES = { "nistp256", "nistp384", "nistp521" };
	static final String[] OIDS = { "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35" };
	static final int[] FIELD_SIZES = { 32, 48, 66 };

	public int curve = -1;
	public BigInteger x;
	public BigInteger y;
	public BigInteger secret;

	protected EcPointEncoder(String name)
	{
		super(3, name);
	}

	/**
	 * The index of a curve given by its name (secp256r1, nistp256, P-256) or object identifier, -1 if unknown.
	 */
	static int lookup(String curve)
	{
		for (int i = 0; i < CURVES.length; i++)
		{
			if (CURVES[i].equalsIgnoreCase(curve) || SSH_NAMES[i].equalsIgnoreCase(curve) || OIDS[i].equals(curve)
				|| ("P-" + CURVES[i].substring(4, 7)).equalsIgnoreCase(curve))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The SSH name of the curve of the index (nistp256 ...), as bytes.
	 */
	static byte[] identifier(int curve)
	{
		return CodecUtil.getBytes(SSH_NAMES[curve]);
	}

	/**
	 * The SSH name of a curve identifier.
	 */
	static String curveName(byte[] identifier)
	{
		return CodecUtil.toText(identifier);
	}

	/**
	 * The field size in bits of a named curve.
	 */
	static int getFieldSize(String curveName)
	{
		int curve = lookup(curveName);
		return curve < 0 ? 0 : curve == 2 ? 521 : FIELD_SIZES[curve] * 8;
	}

	static int getByteLength(int bits)
	{
		return (bits + 7) / 8;
	}

	/**
	 * The curve of a field size in bits, -1 if none.
	 */
	static int forFieldSize(int bits)
	{
		return bits == 256 ? 0 : bits == 384 ? 1 : bits == 521 ? 2 : -1;
	}

	/**
	 * The curve of the parameters, by their field size.
	 */
	static int curveIndex(ECParameterSpec params)
	{
		return forFieldSize(params.getCurve().getField().getFieldSize());
	}

	/**
	 * The curve of an SSH curve name (nistp256 ...).
	 */
	static String curveName(String sshName)
	{
		int index = lookup(sshName);
		if (index < 0)
		{
			throw new CodedException(280, "Unsupported curve " + sshName + ".");
		}
		return CURVES[index];
	}

	/**
	 * The point of an uncompressed encoding (04, x, y).
	 */
	static ECPoint decodePoint(byte[] encoded, String curve)
	{
		if (encoded.length < 3 || encoded[0] != 4)
		{
			throw new CodedException(280, "Only uncompressed EC points are supported.");
		}
		int size = (encoded.length - 1) / 2;
		return new ECPoint(new BigInteger(1, CodecUtil.copyRange(encoded, 1, size)), new BigInteger(1, CodecUtil.copyRange(encoded, 1 + size, size)));
	}

	/**
	 * The uncompressed encoding (04, x, y) of a point on the curve of the index.
	 */
	static byte[] encodePoint(byte[] x, byte[] y, int curve)
	{
		int size = FIELD_SIZES[curve];
		byte[] encoded = new byte[1 + 2 * size];
		encoded[0] = 4;
		copyNumber(x, encoded, 1, size);
		copyNumber(y, encoded, 1 + size, size);
		return encoded;
	}

	private static void copyNumber(byte[] number, byte[] target, int offset, int size)
	{
		int start = 0;
		while (number.length - start > size && number[start] == 0)
		{
			start++;
		}
		int length = number.length - start;
		System.arraycopy(number, start, target, offset + size - length, length);
	}

	static ECParameterSpec parameters(int curve)
	{
		try
		{
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
			parameters.init(new ECGenParameterSpec(CURVES[curve]));
			return parameters.getParameterSpec(ECParameterSpec.class);
		}
		catch (Exception ex)
		{
			throw new CodedException(280, "Unsupported curve " + CURVES[curve] + ".");
		}
	}

	/**
	 * Makes the keys from the curve, point and private value set.
	 */
	protected void buildKeys()
	{
		if (curve < 0)
		{
			throw new CodedException(280, "Unsupported curve.");
		}
		try
		{
			ECParameterSpec spec = parameters(curve);
			KeyFactory factory = getKeyFactory("EC", null);
			if (x != null && y != null)
			{
				jcePublicKey = factory.generatePublic(new ECPublicKeySpec(new ECPoint(x, y), spec));
			}
			if (secret != null)
			{
				jcePrivateKey = factory.generatePrivate(new ECPrivateKeySpec(secret, spec));
			}
		}
		catch (Exception ex)
		{
			throw new CodedException(280, "Could not validate EC key data.");
		}
	}

	/**
	 * Reads ECPrivateKey ::= SEQUENCE { version, privateKey OCTET STRING, [0] parameters, [1] publicKey }
	 * (SEC 1); the curve of the parameters, when there, wins over the one given.
	 */
	protected void readSec1(byte[] der, String curveOid)
	{
		DerReader key = new DerReader(der);
		key.parse();
		secret = new BigInteger(1, key.getBytes(1));
		for (int i = 2; i < key.size(); i++)
		{
			DerReader field = key.get(i);
			if (field.getTag() == 0xa0)
			{
				curveOid = field.getOid();
			}
			else if (field.getTag() == 0xa1)
			{
				byte[] bits = field.get(0).getContent();
				readPoint(CodecUtil.copyRange(bits, 1, bits.length - 1));
			}
		}
		curve = lookup(curveOid);
	}

	protected void readPoint(byte[] encoded)
	{
		ECPoint point = decodePoint(encoded, null);
		x = point.getAffineX();
		y = point.getAffineY();
	}
}
