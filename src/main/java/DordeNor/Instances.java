package DordeNor;

/**
 * Makes objects of classes found by name.
 */
public class Instances {

	/**
	 * A new object of the class, made with its constructor without arguments.
	 */
	public static Object newInstance(Class<?> type) throws ReflectiveOperationException {
		return type.getDeclaredConstructor().newInstance();
	}
}
