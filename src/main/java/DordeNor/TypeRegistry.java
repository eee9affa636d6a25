package DordeNor;

/**
 * Learns the kinds of expression (operators, functions) an operation supports in a kind of statement.
 */
public interface TypeRegistry {

	void register(Class<?> type, OperatorSupport.Mode mode);
}
