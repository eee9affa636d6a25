/*
 * Holds an elliptic-curve public point together with its parameters and curve name. It serialises
 * the key by looking up a curve index from the name and using that one index both to encode the
 * point and to choose the OID.
 */
package DordeNor;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

class EccPublicKey implements ECPublicKey{
	private ECPoint point;
	private ECParameterSpec params;
	private String curveName;

	public EccPublicKey(BigInteger x, BigInteger y, ECParameterSpec params, String curveName){
		point = new ECPoint(x, y);
		this.params = params;
		this.curveName = curveName;
	}

	@Override
	public ECPoint getW() {
		return point;
	}


	@Override
	public String getAlgorithm() {
		return "ECC";
	}

	@Override
	public String getFormat() {
		return "";
	}
	
	/**
	 * Throws if the curve name is null, because lookup, equals and hashCode all use it.
	 * BigInteger.toByteArray gives two's-complement bytes, so a coordinate with its top bit set
	 * carries an extra leading zero byte.
	 */
	@Override
	public byte[] getEncoded() {
		int curve = EcCurveNames.lookup(curveName);
		byte[] content = EcPointEncoder.encodePoint(point.getAffineX().toByteArray(), point.getAffineY().toByteArray(),  curve);

		PublicKeyInfo encoder = new PublicKeyInfo();
		encoder.curveOid = EcCurveNames.OIDS[curve];
		encoder.publicKey = content;
		
		return encoder.encode();
	}

	public ECParameterSpec getParams(){
		return params;
	}
	
	/**
	 * The comparison ignores params, so two keys with the same point and curve name are equal.
	 * hashCode mixes the same three fields, which keeps it consistent with equals.
	 */
	@Override 
	public boolean equals( Object param1Object )
	{
		if( param1Object instanceof EccPublicKey == false )
			return false;
		
		EccPublicKey other = (EccPublicKey)param1Object;
		return point.getAffineX().equals( other.point.getAffineX() ) &&
		point.getAffineY().equals( other.point.getAffineY() ) &&
		curveName.equals( other.curveName );
	}

	@Override
	public int hashCode()
	{
		int result = point.getAffineX().hashCode();
		result = 31 * result + point.getAffineY().hashCode();
		result = 31 * result + curveName.hashCode();
		return result;
	}
}
