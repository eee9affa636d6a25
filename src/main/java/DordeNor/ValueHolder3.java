/*
 * Generic holder of one value whose setter is protected, so outside the package only subclasses
 * can change it.
 */
package DordeNor;

abstract class ValueHolder3<T> {
	private T value;

	protected ValueHolder3(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	protected void setValue(T value) {
		this.value = value;
	}
}
