/*
 * A single callback that handles a request given a TableSource.
 */
package DordeNor;

public interface PacketHandler {
    void handle(TableSource apiCall, Request request) throws Exception;
}
