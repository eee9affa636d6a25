package DordeNor;

/**
 * Holds a value of a search, handed to the cursor that reads its bounds.
 */
public class Handle<T> {

	private final T value;

	public Handle(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
