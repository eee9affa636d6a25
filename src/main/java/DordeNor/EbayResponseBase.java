package DordeNor;

class EbayResponseBase extends AlgorithmIdentifierDecoder {

  EbayResponseBase() {
	    super();
	  }
}
