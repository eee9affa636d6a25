package DordeNor;

/**
 * ElGamal: its keys (p, g, y = g^x mod p) are Diffie-Hellman keys; 2048-bit by default.
 */
public class ElGamalAlgorithm extends AsymmetricAlgorithm
{
	public ElGamalAlgorithm()
	{
		super("DiffieHellman", 2048);
	}
}
