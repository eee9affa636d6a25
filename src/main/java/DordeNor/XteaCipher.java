package DordeNor;

/**
 * XTEA: TEA with the XTEA round function.
 */
public class XteaCipher extends TeaCipher
{
	public XteaCipher()
	{
		variant = 1;
	}
}
