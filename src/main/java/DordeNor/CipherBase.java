package DordeNor;

/**
 * The base of the algorithm cores and specifications: the provider that offers the algorithm, its data
 * and its kind.
 */
public class CipherBase
{
	protected Object provider;
	protected Object data;
	protected int kind;

	public CipherBase()
	{
	}

	public CipherBase(Object provider, Object data, int kind)
	{
		this.provider = provider;
		this.data = data;
		this.kind = kind;
	}
}
