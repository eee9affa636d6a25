package DordeNor;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class EdDsaCurveSpec implements Serializable, AlgorithmParameterSpec {

  private int curveId; 
  
  /**
   * Creates a curve spec for the given named curve
   * 
   * @param curve The named curve for which the spec should be created.
   */
  public EdDsaCurveSpec(int curve)  {
    // Only curve IDs 3 and 4 are accepted; any other ID throws CodedException 280.
    if ( (curve == 3) || (curve == 4) )
      this.curveId = curve;
    else
      throw new CodedException(280, "Invalid EdDSA curve.");
  }
  
  /**
   * Returns the ID of the named curve associated with the spec.
   * 
   * @return The ID of the named curve.
   */
  public int getCurveId() {
    return this.curveId;
  }
  
}
