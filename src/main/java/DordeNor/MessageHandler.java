package DordeNor;

public interface MessageHandler
{
    void onMessage(Request3 message) throws ConfigException;
}
