package DordeNor;

/**
 * The flags an operation is run with outside a script (those of {@link RequestContext#hasFlag}).
 */
public class OperationOptions {

	public final int flags;

	public OperationOptions(int flags) {
		this.flags = flags;
	}
}
