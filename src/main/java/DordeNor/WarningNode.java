package DordeNor;

/**
 * A node of the list of warnings a connection collects.
 */
public class WarningNode {

	private WarningNode next;

	/**
	 * The next node, or null.
	 */
	public WarningNode next() throws Exception {
		return next;
	}

	WarningNode getNextNode() {
		return next;
	}

	void setNext(WarningNode next) {
		this.next = next;
	}
}
