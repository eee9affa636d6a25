package DordeNor;

/**
 * Holds the data and signature of a token together with the time it was created
 * and an optional owner.
 */
public class SignedToken {

	private byte[] data; 

	private byte[] signature;

	private long timestamp;

	private String owner;

	public SignedToken( byte[] tok, byte[] sig ) {

		// The creation time is fixed here and used by isValid and isNewerThan.
		data = tok; signature=sig; timestamp = System.currentTimeMillis();
	} 

	public byte[] getData() {

		return data;

	} 

	public byte[] getSignature() {

		return signature;

	}  

	public void setOwner(String ow) {

		this.owner = ow; 

	} 

	public boolean isOwnedBy( String own ) {

		// A null argument never matches, even when no owner is set.
		if ( own != null ) return own.equals( owner ); else return false;

	}


	/**
	 * Returns the encoded form of the token data.
	 */
	public String fingerprint() {

		return encodeBytes( data );

	} 


	/**
	 * A token with data stays valid for ten hours after it was created.
	 */  
	public boolean isValid() {

		if ( data == null || data.length == 0 ) return false; 

		// 36,000,000 ms is 10 hours (10 × 3,600,000).
		return ( System.currentTimeMillis() < timestamp + 36000000L );

	}  


	/**
	 * True if this token was created before the given one, or if there is no other token.
	 */ 
	public boolean isNewerThan( SignedToken tok ) {

		if ( tok == null ) return true;

		// Equal timestamps give false.
		return ( timestamp < tok.timestamp ) ; 

	}  


	public static String encodeBytes( byte[] raw ) {

		return EncodingUtil.bytesToString( ByteEncoder.encode( raw, true ) );

	} 


	/**
	 * Compares the given bytes with the raw data of this token.
	 */ 
	public boolean matchesData(byte[] input) {

		// Both arrays must be non-null. A length difference returns false before any byte is
		// compared.
		if ( input.length != data.length ) return false;

		for ( int i=0; i<input.length; ++i ) {

			if ( input[i] != data[i] ) return false;   

		}

		return true;
	} 
}
