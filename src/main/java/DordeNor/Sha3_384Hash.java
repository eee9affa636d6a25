package DordeNor;

/**
 * SHA3-384 (FIPS 202): the sponge with a rate of 104 bytes.
 */
public class Sha3_384Hash extends SpongeBase
{
	public Sha3_384Hash()
	{
		hashBits = 384;
		rateBytes = 104;
		digestBits = 384;
	}
}
