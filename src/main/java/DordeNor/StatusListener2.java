/*
 * Callback receiving an integer status code and a string payload.
 */
package DordeNor;

public interface StatusListener2
{
    void notifyStatus(int status, String payload);
}
