package DordeNor;

/**
 * A function the data source computes, known only by its name, type and arguments: the engine
 * sends it to the source, or reads its value from the row the source returns.
 */
public class SimpleFunction extends FunctionBase {

	public SimpleFunction(String name, int type, int minArgs, int maxArgs) {
		super(name, type, minArgs, maxArgs, true);
	}

	public SimpleFunction(String name, int type, int minArgs, int maxArgs, boolean aggregate) {
		super(name, type, minArgs, maxArgs, aggregate);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception {
		throw Messages.create("Function", "The function {0} is computed by the data source and cannot be evaluated here.", new Object[] { getName() });
	}
}
