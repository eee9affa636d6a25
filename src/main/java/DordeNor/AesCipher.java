/*
 * Encrypts and decrypts strings with the cipher that KeyFactory2 creates for "aes", keyed from
 * derived key material. Encryption UTF-8 encodes the text, runs it through the transform and
 * encodes the bytes back to a string through ConfigUtil, and decryption reverses those steps. Each
 * instance builds its encrypt and decrypt transforms on first use and reuses them for later calls.
 */
package DordeNor;

class AesCipher extends Encryptor {
	public static final String ALGORITHM_NAME = "AES256";
	
	private final byte[] key;
	private final byte[] iv;
	private final BlockCipher cipher;
	private CipherTransform encryptor;
	private CipherTransform decryptor;
	
	
	private AesCipher(byte[] key, byte[] iv) throws Exception
	{
		this.cipher = KeyFactory2.create("aes");
		this.cipher.setMode(3);
		this.cipher.setPadding(4);
		this.key = key;
		this.iv = iv;
	}
	
	/** Splits 48 bytes of key material into a 32-byte key and a 16-byte IV. */
	public static AesCipher fromKeyMaterial(String keymaterial) throws Exception {
		byte[] data = Encryptor.deriveKeyBytes(keymaterial, 48);
		byte[] key = new byte[32];
		byte[] iv = new byte[16];
		System.arraycopy(data, 0, key, 0, key.length);
		System.arraycopy(data, key.length, iv, 0, iv.length);
		return new AesCipher(key, iv);
	}	
	
	@Override
	public String getAlgorithm() {
		return ALGORITHM_NAME;
	}
	
	@Override
	public String encrypt(String cleartext) throws Exception {
		byte[] data = ConfigUtil.getBytes(cleartext, "utf-8");
		// The transform is built once from the fixed key and IV and kept for every later encrypt
		// call on this instance.
		if (this.encryptor == null){
			this.encryptor = cipher.createEncryptor(key, iv);
		}
		data = transform(data, this.encryptor);			
		return ConfigUtil.encodeBytes(data);
	}
	
	@Override
	public String decrypt(String ciphertext) throws Exception {
		byte[] data = ConfigUtil.decodeBytes(ciphertext);
		
		// Like the encryptor, the decryptor is created lazily and then reused.
		if (this.decryptor == null){
			this.decryptor = cipher.createDecryptor(key, iv);
		}
		
		data = transform(data, this.decryptor);	
		
		return ConfigUtil.newString(data, "utf-8");
	}
	
	@Override
	public void dispose() {
	}
	
	
	
	/**
	 * Feeds the transform 32-byte pieces while more than 32 bytes remain, then passes the rest to
	 * the final transform call. For 70 bytes, pieces at offsets 0 and 32 are written into the
	 * buffer and the last 6 bytes from offset 64 go to the final call. The output buffer has the
	 * input's length, and only chunkLen bytes of the final result are copied.
	 */
	private byte[] transform(byte [] source, CipherTransform tf) throws Exception{
       byte[] buffer = new byte[source.length];
       int bufIdx = 0, srcOffset = 0,  chunkLen = source.length;
       
       while (chunkLen > 32)
       {
       			int written = tf.transformInto(source, srcOffset, 32, buffer, bufIdx);
       			chunkLen -= 32;
       			srcOffset += 32;
       			bufIdx += written;
       }

       byte[] lastChunk = tf.transform(source, srcOffset, chunkLen);
       System.arraycopy(lastChunk, 0, buffer, bufIdx, chunkLen);
       return buffer;
	}
}
