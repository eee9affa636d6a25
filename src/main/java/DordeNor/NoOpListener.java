/*
 * Listener whose handle takes a connection and does nothing.
 */
package DordeNor;

public class NoOpListener {
    public void handle(Request2 connection) {
    }
}
