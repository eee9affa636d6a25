package DordeNor;

/**
 * The state of an execution context: whether it is open and how many statements run in it now.
 */
public class ContextState {

	public boolean open;
	public int running;

	public ContextState() {
		this.open = true;
	}
}
