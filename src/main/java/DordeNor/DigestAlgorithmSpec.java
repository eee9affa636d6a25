/*
 * Constructs a CipherBase for the given provider and data with the fixed type code 9.
 */
package DordeNor;

public class DigestAlgorithmSpec extends CipherBase {
  public DigestAlgorithmSpec(Object provider, Object data) {
    super(provider, data, 9);
  }
}
