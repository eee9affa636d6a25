/*
 * Holds an elliptic-curve private key, made of the secret scalar, the public point coordinates,
 * the curve parameters and a curve name, behind the standard ECPrivateKey interface. getEncoded
 * packs these into an EcKeyBlob using the field size looked up from the curve name.
 */
package DordeNor;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

class EccPrivateKey implements ECPrivateKey
{
	protected BigInteger secret = null;
	protected BigInteger publicX = null;
	protected BigInteger publicY = null;
	private ECParameterSpec params;
	private String curveName;

	public EccPrivateKey(BigInteger secret, BigInteger publicX, BigInteger publicY, ECParameterSpec params, String curveName)
	{
		this.secret = secret;
		this.publicX = publicX;
		this.publicY = publicY;
		this.params = params;
		this.curveName = curveName;
	}

	public BigInteger getS()
	{
		return secret;
	}

	public String getAlgorithm()
	{
		return "ECC";
	}

	public String getFormat()
	{
		return "";
	}

	public byte[] getEncoded()
	{
		byte[] secretValue = secret.toByteArray();
		int fieldSizeInBits = EcCurveNames.getFieldSize(curveName);
		EcKeyBlob key = new EcKeyBlob();
		key.keyData = new EcKeyData();
		key.keyData.fieldSize = fieldSizeInBits;
		key.keyData.secret = secretValue;
		// The public coordinates are padded to the byte length of the field size so both have a
		// fixed width; the secret is stored as toByteArray returns it.
		key.keyData.publicX = EcKeyData.pad(publicX.toByteArray(), EcCurveNames.getByteLength(fieldSizeInBits));
		key.keyData.publicY = EcKeyData.pad(publicY.toByteArray(), EcCurveNames.getByteLength(fieldSizeInBits));
		return key.encode();
	}

	public ECParameterSpec getParams()
	{
		return params;
	}
}
