package DordeNor;

/**
 * The inputs an operation is run with outside a script.
 */
public class OperationContext {

	public final ItemData input;

	public OperationContext(ItemData input) {
		this.input = input;
	}
}
