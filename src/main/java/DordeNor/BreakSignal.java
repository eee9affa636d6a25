package DordeNor;

/**
 * Thrown by <code>rsb:break</code> and <code>rsb:continue</code>: the enclosing loop stops,
 * or goes on with its next round.
 */
public class BreakSignal extends ConfigException {

	private static final long serialVersionUID = 1L;

	public final OperationNode node;
	public final boolean continues;

	public BreakSignal(OperationNode node) {
		this(node, false);
	}

	public BreakSignal(OperationNode node, boolean continues) {
		super(node == null ? "rsb:break" : node.getTagName(), continues ? "continue" : "break");
		this.node = node;
		this.continues = continues;
	}
}
