/*
 * Package-private subclass of AlgorithmIdentifier; its constructor only calls the parent's.
 */
package DordeNor;

class EbayResponseBase extends AlgorithmIdentifier {

  EbayResponseBase() {
	    super();
	  }
}
