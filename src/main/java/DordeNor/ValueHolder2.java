package DordeNor;

/**
* Class which holds a value and its descriptor.
*/
public class ValueHolder2
{
	/**
	 * Public, mutable fields; the constructor stores both references as given.
	 */
	public Object 			value;
	public TypeDescriptor	descriptor;

	/**
	* Constructor.
	*
	* @param value the value.
	* @param descriptor  the descriptor.
	*/
	public ValueHolder2(Object value, TypeDescriptor descriptor)
	{
		this.value = value;
		this.descriptor = descriptor;
	}
}
