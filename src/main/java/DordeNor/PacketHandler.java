package DordeNor;

public interface PacketHandler {
    void handle(ApiCall apiCall, Request request) throws Exception;
}
