package DordeNor;

public class StateBuffer extends AbstractStateBuffer {
	public StateBuffer() {
		blockSize = 256;
		try {
			initialize();
		} catch (Exception ex) {
		}
	}
	

	@Override
	public Object clone() throws CloneNotSupportedException {
		StateBuffer md = new StateBuffer();
		copyInto(md);
		return (md);
	}

	@Override
	public void initialize() throws CryptoException {
		super.initialize();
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
