package DordeNor;

/**
 * The algorithm factory as the string and zip ciphers name it; see {@link CipherFactory}.
 */
public class KeyFactory2 extends CipherFactory
{
}
