/*
 * Callbacks for tracing a response: counters and countdowns, coded attributes and labels,
 * key-value pairs, timed markers and spans, per-channel payload chunks, indexed named records, and
 * full transaction summaries with start and end times.
 */
package DordeNor;

public interface ResponseTraceListener extends ReportListener {
   void onAttribute(int code, String value);

   void onCountdown(int value);

   void onCounter(int value);

   void onLabel(int code, String label);

   void onMarker(long timestamp, String marker);

   void onPair(String key, String value);

   void onPayload(int channel, long position, int length, byte[] data, boolean last);

   void onRecord(String name, int index, String value);

   void onSpan(String name, long start, long end, boolean complete);

   void onTransaction(long id, String name, String type, String source, String target, String status, long startTime, long endTime, String details);
}
