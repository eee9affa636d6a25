package DordeNor;

/**
 * PrivateKeyInfo (PKCS#8), as {@link PaddedEncoder} reads and writes it.
 */
class PrivateKeyInfo extends PaddedEncoder
{
}
