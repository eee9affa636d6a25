/*
 * Sets the capacity, rate and output sizes used by the inherited sponge digest.
 */
package DordeNor;

public class BufferConfig extends SpongeDigest {
	public BufferConfig() {
		capacityBits = 512;
		rateBytes = 136;
		digestBits = 256;
	}
}
