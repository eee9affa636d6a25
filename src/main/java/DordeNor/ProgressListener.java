/*
 * Callback receiving text messages and progress amounts during long operations.
 */
package DordeNor;

public abstract interface ProgressListener {
  public abstract void onText(int paramInt, String paramString);

  public abstract void onProgress(long paramLong, int paramInt);
}
