package DordeNor;

/**
 * The curve tables as the SSH key writer names them; see {@link EcPointEncoder}.
 */
class EcCurves extends EcPointEncoder
{
	private EcCurves()
	{
		super("");
	}
}
