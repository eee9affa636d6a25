package DordeNor;

/**
 * SHA3-224 (FIPS 202): the sponge with a rate of 144 bytes.
 */
public class Sha3_224Hash extends SpongeBase
{
	public Sha3_224Hash()
	{
		hashBits = 224;
		rateBytes = 144;
		digestBits = 224;
	}
}
