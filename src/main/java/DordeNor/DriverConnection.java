package DordeNor;

/**
 * The connection an operation runs for, as the operation sees it: where it logs.
 */
public interface DriverConnection {

	LogSink2 getLogger() throws ConfigException;
}
