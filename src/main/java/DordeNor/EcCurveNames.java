package DordeNor;

/**
 * The curve tables as the EC key classes name them; see {@link EcPointEncoder}.
 */
class EcCurveNames extends EcPointEncoder
{
	private EcCurveNames()
	{
		super("");
	}
}
