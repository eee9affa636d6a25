/*
 * Declares callbacks for info, warning, error, debug and trace messages, plus numbered events.
 */
package DordeNor;

public interface LogSink3
{
    void logInfo(String message);

    void logWarning(String message);

    void logEvent(int eventId, String message);

    void logError(String message);

    void logDebug(String message);

    void logTrace(String message);
}
