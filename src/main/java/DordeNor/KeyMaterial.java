package DordeNor;

/**
 * The CRT parts of an RSA private key, big-endian: the primes, their exponents and the coefficient.
 */
class KeyMaterial
{
	byte[] pBytes;
	byte[] qBytes;
	byte[] dpBytes;
	byte[] dqBytes;
	byte[] qInvBytes;
}
