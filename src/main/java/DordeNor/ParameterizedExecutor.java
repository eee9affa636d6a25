package DordeNor;

/**
 * A batch executor that takes settings by position from the connection.
 */
public interface ParameterizedExecutor {

	void setParameter(int index, Object value);
}
