package DordeNor;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * Builds a curve key from a named curve, an EC point's affine coordinates, an order and a variant.
 */
class EcCurveKey extends EcCurveUtil {

	public EcCurveKey(String curveName, ECPoint w, BigInteger order,
			String variant) {

		curve = EcCurveNames.lookup(curveName);
		this.x = w.getAffineX();
		this.y = w.getAffineY();
		this.order = order;
		
		setVariant(variant);
	}
}
