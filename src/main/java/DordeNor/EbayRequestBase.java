/*
 * Subclass of BaseRequest; its constructor only calls the parent's.
 */
package DordeNor;

public class EbayRequestBase extends BaseRequest {

  public EbayRequestBase() {
    super();
  }
}
