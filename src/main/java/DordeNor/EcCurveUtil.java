package DordeNor;

import java.math.BigInteger;

/**
 * An EC public key with the order of its curve and the name of its variant (ECDSA, ECDH ...).
 */
class EcCurveUtil extends EcPointEncoder
{
	public BigInteger order;
	public String variant = "";

	protected EcCurveUtil()
	{
		super("");
	}

	/**
	 * Sets the variant and makes the public key of the curve and point.
	 */
	public void setVariant(String variant)
	{
		this.variant = variant == null ? "" : variant;
		buildKeys();
	}
}
