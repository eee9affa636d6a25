package DordeNor;

/**
 * A hit of a search: the positions where it starts and where it ends.
 */
public class SearchNode {

	private final int start;
	private final int end;

	public SearchNode(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
