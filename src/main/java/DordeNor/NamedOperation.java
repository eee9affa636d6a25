package DordeNor;

/**
 * An operation run with the parameters of a statement ({@link RequestParams}).
 */
public interface NamedOperation extends Command2 {

	void execute(RequestParams request) throws ServiceException;

	@Override
	default void execute(Request3 request) throws ServiceException {
		execute((RequestParams) request);
	}

	default String getEndpoint() {
		return "";
	}
}
