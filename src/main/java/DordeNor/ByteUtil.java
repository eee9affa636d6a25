package DordeNor;

/**
 * The crypto helpers of the certificate and message classes, on the algorithms of {@link CipherFactory}.
 */
public class ByteUtil extends CipherFactory
{
}
