/*
 * Callbacks for streamed response chunks with a last flag, coded error, info, warning and event
 * messages, and flush.
 */
package DordeNor;

public interface ResponseListener extends ReportListener {
   void flush();

   void onData(byte[] data, boolean last);

   void onError(int code, String message);

   void onEvent(String name, int code, String message);

   void onInfo(int code, String message);

   void onWarning(int code, String message);
}
