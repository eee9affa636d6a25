/*
 * Receives a message text along with an integer level.
 */
package DordeNor;

public interface MessageCallback {
        void onMessage(int level, String message);
}
