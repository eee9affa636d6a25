/*
 * Offers five constructors that pass an optional cause, an optional numeric code and a description
 * straight to CodedException, adding no state of their own.
 */
package DordeNor;

class CryptoException2 extends CodedException {
  CryptoException2(int code, String description) {
    super(code, description);
  }

  CryptoException2(Throwable t, int code, String description) {
    super(t, code, description);
  }

  CryptoException2(String description) {
    super(description);
  }

  CryptoException2(Throwable t) {
    super(t);
  }

  CryptoException2(Throwable t, String description) {
    super(t, description);
  }
}
