/*
 * A callback that receives a text message with its type, and a numeric code.
 */
package DordeNor;

interface StatusListener {

  public void notifyText(int msg_type, String text);

  public void notifyCode(int code);
}
