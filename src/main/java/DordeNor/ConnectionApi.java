package DordeNor;

/**
 * The owner a {@link ConnectionEngine} reports its events to.
 */
public interface ConnectionApi extends ConnectionListener
{
}
