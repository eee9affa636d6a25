package DordeNor;

/**
 * The parts of an RSA key as read from a key file, big-endian.
 */
class RsaKeyMaterial
{
	byte[] modulus;
	byte[] exponent;
	byte[] privateExponent;
	byte[] p;
	byte[] q;
	byte[] inverseQ;
}
