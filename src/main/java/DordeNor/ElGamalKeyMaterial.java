package DordeNor;

/**
 * The parts of a DSA key as read from a key file, big-endian: p, q, g, y and x.
 */
class ElGamalKeyMaterial
{
	byte[] p;
	byte[] q;
	byte[] g;
	byte[] y;
	byte[] x;
}
