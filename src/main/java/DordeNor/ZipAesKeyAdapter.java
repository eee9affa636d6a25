package DordeNor;

/**
 * The keys of a WinZip AES entry (AE-1/AE-2): PBKDF2 with HMAC-SHA1, 1000 iterations, over a random salt,
 * giving the encryption key, the authentication key and a 2-byte password verifier.
 */
class ZipAesKeyAdapter
{
	private byte[] salt;
	private byte[] encryptionKey;
	private byte[] authenticationKey;
	private byte[] passwordVerifier;

	public void derive(byte[] password, AesKeyStrength strength) throws Exception
	{
		salt = CipherFactory.randomBytes(strength.getSaltLength());
		int keyLength = strength.getKeyLength();
		byte[] derived = CertificateCodec.pbkdf2("HmacSHA1", password, salt, 1000, 2 * keyLength + 2);
		encryptionKey = CodecUtil.copyRange(derived, 0, keyLength);
		authenticationKey = CodecUtil.copyRange(derived, keyLength, keyLength);
		passwordVerifier = CodecUtil.copyRange(derived, 2 * keyLength, 2);
	}

	public byte[] getSalt()
	{
		return salt;
	}

	public byte[] getEncryptionKey()
	{
		return encryptionKey;
	}

	public byte[] getAuthenticationKey()
	{
		return authenticationKey;
	}

	public byte[] getPasswordVerifier()
	{
		return passwordVerifier;
	}
}
