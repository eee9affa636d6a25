package DordeNor;

/**
 * Receives the use of a connection, for usage reporting.
 */
public interface Telemetry {

	void a(Object connection);
}
