package DordeNor;

/**
 * A prepared query of the in-memory evaluation, run again with each set of parameters.
 */
public interface Cursor {

	RecordSource open(ParameterList params) throws Exception;

	void close() throws Exception;
}
