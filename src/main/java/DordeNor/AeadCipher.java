package DordeNor;

/**
 * Common base for authenticated encryption (AEAD) ciphers: AES-GCM and
 * CHACHA20-POLY1305. Holds the nonce, the tag and the tag length.
 */
public abstract class AeadCipher extends BlockCipher {
  	public static final int ERROR_CODE = 2001;
  	public static final int AES_GCM_ID = 0;
  	public static final int CHACHA20_POLY1305_ID = 1;
  	public static final int RESERVED_ID = 2;
  	public static final String AES_GCM_NAME = "AES-GCM";
  	public static final String CHACHA20_POLY1305_NAME = "CHACHA20-POLY1305";
  	public static final String INVALID_NAME = "Invalid";
  	
	/**
	 * The tag starts empty so getTag never returns null before setTag; tagLength stays 0 until a
	 * tag or a length is set.
	 */
	protected byte[] tag = new byte[0];
	private byte[] nonce = new byte[0];
  	private int tagLength;
  	protected KeySizeSpec[] validTagLengths = null; // set by subclasses
	
  	public AeadCipher() {
  		super();
  	}
  	
  	/**
  	 * Stores a copy of the nonce.
  	 * 
  	 * @param nonce the nonce
  	 */
  	public void setNonce(byte[] nonce) {
  		// A copy is kept so later changes to the caller's array do not reach this cipher. A null
  		// nonce throws NullPointerException.
  		this.nonce = nonce.clone();
  	}
  	
  	/**
  	 * Returns the nonce, or an empty array if none was set.
  	 * 
  	 * @return The Nonce 
  	 * */
  	public byte[] getNonce() {
  		return nonce;
  	}
  	
  	/**
  	 * Sets the tag and the tag length in bits that follows from it.
  	 * 
  	 * @param tag the tag
  	 * @throws CryptoOpException if the tag length is not valid
  	 */
  	public void setTag(byte[] tag) throws CryptoOpException {
  		this.tag = tag;
  		// The length is counted in bits, so a 16-byte tag gives 128. The array is stored before
  		// the check; on a CryptoOpException the tag is already replaced and tagLength keeps its
  		// previous value.
  		setTagLength(this.tag.length*8);
  	}
  	
  	/**
  	 * Returns the tag.
  	 * 
  	 * @return The Tag 
  	 * */
  	public byte[] getTag() {
  		return tag;
  	}
  	
  	/**
  	 * @return The length of the Tag in bits
  	 */
  	public int getTagLength() {
  		return tagLength;
  	}
  	
  	/**
  	 * Sets the tag length in bits.
  	 * 
  	 * @param tagLength the tag length in bits
  	 * @throws CryptoOpException if the length is not one of the valid lengths
  	 */
  	public void setTagLength(int tagLength) throws CryptoOpException {
  		if (!isValidTagLength(tagLength))
  			throw new CryptoOpException("Tag length is not valid.");
  		
  		this.tagLength = tagLength;
  	}
  	
  	/**
  	 * Stores a copy of the Additional Authenticated Data.
  	 * 
  	 * @param aad A byte array containing the Additional Authenticated Data
  	 */
  	@Override
  	public void setAad(byte[] aad) {
  		// A copy is kept so later changes to the caller's array do not reach this cipher. A null
  		// AAD throws NullPointerException.
  		this.aad = aad.clone();
  	}
  	
  	/**
  	 * Builds the encrypting engine.
  	 * 
  	 * @throws CryptoOpException on failure
  	 */
  	public abstract AeadEngine buildEncryptor(byte[] aad, byte[] password, byte[] plainText) throws CryptoOpException;
  	
  	/**
  	 * Builds the decrypting engine, checked against the given tag.
  	 * 
  	 * @throws CryptoOpException on failure
  	 */
  	public abstract  AeadEngine buildDecryptor(byte[] aad, byte[] password, byte[] plainText, byte[] tag) throws CryptoOpException;
  	
	/**
	 * Returns an encrypting engine from the key, the AAD and the nonce;
	 * a key is generated first if none is set.
	 *
	 * @throws CryptoOpException on failure
	 */
	@Override
	public CipherTransform createEncryptor() throws CryptoException {
		
		// A key is generated only on the encrypting path; createDecryptor uses whatever key is
		// already set.
		if (this.key == null)
			this.generateKey();
		
		return encryptor(this.key, this.aad, this.nonce);
	}
	
	/**
	 * Returns a decrypting engine from the key, the AAD and the nonce.
	 *  
	 * @throws CryptoOpException on failure
	 */
	@Override
	public CipherTransform createDecryptor() throws CryptoException {
		return decryptor(this.key, this.aad, this.nonce);
	}
	
	/**
	 * Returns an encrypting engine for the given values and the stored nonce.
	 * 
	 * @throws CryptoOpException on failure
	 */
	@Override
	public CipherTransform createEncryptor(byte[] aad, byte[] nonce) throws CryptoOpException {
		return buildEncryptor(aad, this.aad, nonce);
	}
	
	/**
	 * Returns a decrypting engine for the given values and the stored
	 * nonce and tag.
	 * 
	 * @throws CryptoOpException on failure
	 */
	@Override
	public CipherTransform createDecryptor(byte[] aad, byte[] nonce)
			throws CryptoOpException {
		return buildDecryptor(aad, this.aad, nonce, this.tag);
	}

	/**
	 * Returns an encrypting engine for the given values.
	 * 
	 * @throws CryptoOpException on failure
	 */
	public AeadEngine encryptor(byte[] aad, byte[] hexPlainText,
			byte[] hexNonce) throws CryptoOpException {
		return buildEncryptor(aad, hexPlainText, hexNonce);
	}

	/**
	 * Returns a decrypting engine for the given values and the stored tag.
	 * 
	 * @throws CryptoOpException on failure
	 */
	public AeadEngine decryptor(byte[] aad,
			byte[] hexCipherText, byte[] hexNonce)
			throws CryptoOpException {
		// Uses the tag stored by setTag, so the tag must be set before decrypting.
		return buildDecryptor(aad, hexCipherText, hexNonce, tag);
	}

		
	/**
	 * Creates an AES-GCM cipher.
	 *
	 * @return A new AEAD cipher implementation
	 */
	public static AeadCipher createDefault()
			throws CryptoOpException {
		// Same as createByName(AES_GCM_NAME), which goes through idOf and createById.
		return createByName(AeadCipher.AES_GCM_NAME);

	}
	
	/**
 	 * Creates a new {@link AeadCipher} implementation by its
 	 * name.
 	 *
 	 * @param algorithmName The name of the algorithm
 	 * @return A new AEAD cipher implementation
	 * @throws CryptoOpException if the algorithm is not supported
 	 */
 	public static AeadCipher createByName(String algorithmName)
			throws CryptoOpException {
		return createById(AeadCipher.idOf(algorithmName));
	}

	/**
	 * Creates a new {@link AeadCipher} implementation by its id.
	 *
	 * @param id The algorithm id
	 * @return A new AEAD cipher implementation
	 * @throws CryptoOpException if the algorithm is not supported
	 */
	public static AeadCipher createById(int id)
			throws CryptoOpException {
		// Any id other than these two, including RESERVED_ID, is rejected.
		if (id == AeadCipher.AES_GCM_ID)
			return new AesGcmCipher();
		if (id == AeadCipher.CHACHA20_POLY1305_ID)
			return new ChaCha20Poly1305Cipher();
		throw new CryptoOpException("Cryptographic algorithmId " + id
				+ " is not supported.");
	}
	
	/**
	 * Helper to check the validity of a Tag Length value.
	 * @param tl tag length in bits
	 * @return true if it is valid
	 */
	private boolean isValidTagLength(int tl) {
		// Each spec is walked from min to max by step, and the length must hit one of those points
		// exactly. With min 96, max 128 and step 8, the lengths 96, 104, 112, 120 and 128 pass and
		// 100 fails. validTagLengths must be set by the subclass before any tag or tag length is
		// set.
		for (int i = 0; i < validTagLengths.length; i++) {
			KeySizeSpec spec = validTagLengths[i];
			for (int j = spec.getMin(); j <= spec.getMax(); j+=spec.getStep()) {
				if (j == tl) 
					return true;
			}
		}
		return false;
	}
	
	/**
 	 * Returns the ID of a AEAD cipher based on its name.
 	 *
 	 * @param algorithmName The name of the algorithm, in any case
	 * @return The ID for the algorithm name
	 * @throws CryptoOpException if the algorithm is not supported
 	 */
 	public static int idOf(String algorithmName)
			throws CryptoOpException {
		// Upper-casing makes the match case-insensitive, so "aes-gcm" gives AES_GCM_ID. A null
		// name throws NullPointerException here.
		algorithmName = algorithmName.toUpperCase();
		if (AeadCipher.AES_GCM_NAME.equals(algorithmName))
			return AeadCipher.AES_GCM_ID;
		
		if (AeadCipher.CHACHA20_POLY1305_NAME.equals(algorithmName))
			return AeadCipher.CHACHA20_POLY1305_ID;
		
		throw new CryptoOpException("Cryptographic algorithm " + algorithmName + " is not supported.");
	}
 	
 	/**
	 * Returns the name of an AEAD cipher based on its ID.
	 *
	 * @param algorithmId The ID of the algorithm
	 * @return name of the algorithm for given Id, 
	 * <code>AeadCipher.INVALID_NAME</code> if the ID is invalid.
	 */
	public static String nameOf(int algorithmId) {
		// Unlike idOf, an unknown id returns INVALID_NAME instead of throwing.
		if (algorithmId == AeadCipher.AES_GCM_ID)
			return AeadCipher.AES_GCM_NAME;
		
		if (algorithmId == AeadCipher.CHACHA20_POLY1305_ID)
			return AeadCipher.CHACHA20_POLY1305_NAME;
		
		return AeadCipher.INVALID_NAME;
	}	
 	
}
