/*
 * Declares the callbacks a logging target receives on top of ReportListener: numbered errors,
 * statuses and notices, key/value pairs, flag arrays, item details, counts, timed results,
 * positions, messages and errors with their source.
 */
package DordeNor;

public interface LogSink extends ReportListener {
    void reportError(int errorNumber, String message);

    void reportStatus(String category, int errorNumber, String message);

    void reportNotice(int noticeNumber, String message);

    void reportPair(String key, String value);

    void reportFlags(String header, boolean[] flags);

    void reportDetails(String header, String name, String namespace, String description, String server, boolean owner);

    void reportCount(int count);

    void reportTimed(int elapsed, long count, int errorNumber);

    void reportIndex(int position);

    void reportMessage(int messageNumber, String message);

    void reportSource(int errorNumber, String message, String source);
}
