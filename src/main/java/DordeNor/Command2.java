package DordeNor;

/**
 * An operation that scripts call by name (<code>rsb:call op="name"</code>). It reads its inputs
 * from the {@link Request3} and pushes its output rows there. The <code>rsb:info</code> text
 * that describes it is returned under any of the names below.
 */
public interface Command2 {

	void execute(Request3 request) throws ServiceException;

	default String getDescription() {
		return describe();
	}

	default String describe() {
		return getInfo();
	}

	default String getInfo() {
		return getOperationName();
	}

	default String getOperationName() {
		return getName();
	}

	default String getName() {
		return "";
	}
}
