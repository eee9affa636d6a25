package DordeNor;

/**
 * SHAKE128 (FIPS 202): the extendable-output sponge with a rate of 168 bytes, 256 bits of output unless
 * set otherwise.
 */
class Shake128Hash extends PaddedSponge
{
	public Shake128Hash()
	{
		hashBits = 256;
		rateBytes = 168;
	}
}
