package DordeNor;

import java.util.Hashtable;

/**
 * A call of a script of a connection by its file name, with its inputs.
 */
public class CommandRequest {

	private final String name;
	private final Hashtable parameters;

	private CommandRequest(String name, Hashtable parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public static CommandRequest create(String name, Hashtable parameters) {
		return new CommandRequest(name, parameters == null ? new Hashtable() : parameters);
	}

	public String getName() {
		return name;
	}

	/**
	 * The inputs, a value or a list of values by name.
	 */
	public Hashtable getParameters() {
		return parameters;
	}
}
