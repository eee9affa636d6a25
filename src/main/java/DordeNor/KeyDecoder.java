/*
 * Builds private-key components p, q, dp, dq and qInv from KeyMaterial byte arrays, each read as
 * an unsigned big-endian number, then calls load with the password.
 */
package DordeNor;

import java.math.BigInteger;

class KeyDecoder extends KeyBase{
  public KeyDecoder(KeyMaterial material, String password){
    try {
      // A null or empty array leaves that component as it was instead of setting it to zero.
      if(material.pBytes != null &&
          material.pBytes.length > 0){
        p = new BigInteger(1, material.pBytes);
      }

      if(material.qBytes != null &&
          material.qBytes.length > 0){
        q = new BigInteger(1, material.qBytes);
      }

      if(material.dpBytes != null &&
          material.dpBytes.length > 0){
        dp = new BigInteger(1, material.dpBytes);
      }

      if(material.dqBytes != null &&
          material.dqBytes.length > 0){
        dq = new BigInteger(1, material.dqBytes);
      }

      if(material.qInvBytes != null &&
          material.qInvBytes.length > 0){
        qInv = new BigInteger(1, material.qInvBytes);
      }
    } catch(Exception e){
      throw new ApplicationException(280, "Error decoding key: password was incorrect.");
    }

    // load runs outside the try, so its failures are not turned into the code-280 error.
    load(password);
  }
}
