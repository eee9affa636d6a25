/*
 * Protocol version strings as constants; the private constructor blocks instantiation.
 */
package DordeNor;

/**
 * Protocol version strings.
 */
final class ProtocolVersions
{
    public static final String VERSION_2_0 = "2.0";
    public static final String VERSION_1_1 = "1.1";
    public static final String VERSION_1_0 = "1.0";

    private ProtocolVersions()
    {
    }
}
