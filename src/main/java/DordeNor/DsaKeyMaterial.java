package DordeNor;

/**
 * The parts of an ElGamal public key (OpenPGP algorithm 16), big-endian: p, g and y.
 */
class DsaKeyMaterial
{
	byte[] p;
	byte[] g;
	byte[] y;
}
