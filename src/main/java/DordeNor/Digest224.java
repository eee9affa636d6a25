/*
 * A digest with a 224-bit output that reuses the Sha2Digest machinery but loads its own eight
 * state words on every reset.
 */
package DordeNor;

public class Digest224 extends Sha2Digest {
	public Digest224() {
		digestBits = 224;
		try {
			reset();
		} catch (Exception e) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Digest224 digest = new Digest224();
		copyTo(digest);
		return digest;
	}

	@Override
	public void reset() throws CryptoException {
		super.reset();

		// These words are written after super.reset(), so they replace whatever starting words it
		// set.
		state[0] = 0xc1059ed8;
		state[1] = 0x367cd507;
		state[2] = 0x3070dd17;
		state[3] = 0xf70e5939;
		state[4] = 0xffc00b31;
		state[5] = 0x68581511;
		state[6] = 0x64f98fa7;
		state[7] = 0xbefa4fa4;
	}
}
