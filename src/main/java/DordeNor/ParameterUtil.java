package DordeNor;

/**
 * The settings a batch executor takes from the connection, by position: 1 the number of statements sent
 * together (BatchSize, 0 for all), 2 the seconds a statement may run (Timeout, 0 for no limit).
 */
public class ParameterUtil {

	public static Object getParameterValue(Request2 request, int index) {
		switch (index) {
			case 1:
				return Integer.valueOf(request.getIntOption("BatchSize", 0));
			case 2:
				return Integer.valueOf(request.getIntOption("Timeout", 0));
			default:
				return null;
		}
	}
}
