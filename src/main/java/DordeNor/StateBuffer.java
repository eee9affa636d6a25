/*
 * A Sha512Engine variant that reports a 256-bit digest and, on each reset, replaces the eight
 * state words with its own fixed starting values. clone builds a fresh instance and copies the
 * current state into it.
 */
package DordeNor;

public class StateBuffer extends Sha512Engine {
	public StateBuffer() {
		digestBits = 256;
		try {
			reset();
		} catch (Exception ex) {
		}
	}
	

	@Override
	public Object clone() throws CloneNotSupportedException {
		StateBuffer md = new StateBuffer();
		copyStateTo(md);
		return (md);
	}

	@Override
	public void reset() throws CryptoException {
		// The superclass reset runs first so it cannot overwrite the values set below.
		super.reset();
		// initial state values
		state[0] = 2463787394917988140L;
		state[1] = -6965556091613846334L;
		state[2] = 2563595384472711505L;
		state[3] = -7622211418569250115L;
		state[4] = -7626776825740460061L;
		state[5] = -4729309413028513390L;
		state[6] = 3098927326965381290L;
		state[7] = 1060366662362279074L;
	}
	
}
