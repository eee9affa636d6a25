package DordeNor;

/**
 * A <code>Notifier</code> is an object that can notify reply text, code and binary data.
 */

public interface Notifier {

  /**
   * Each kind of reply output arrives through its own callback.
   */
  public void notifyText(int msg_type, String text);

  public void notifyFlag(int flag);

  public void notifyBinary(int msg_type, long msg_flags, int chunk_id, byte[] buf);

  public void notifyCode(int code);
}
