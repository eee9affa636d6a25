package DordeNor;

/**
 * A list of statement parts: arguments, sources, value rows.
 */
public class ArgumentList<T> extends CloneableList<T> {

	public ArgumentList() {
	}

	public ArgumentList(int initialCapacity) {
		super(initialCapacity);
	}
}
