package DordeNor;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The transform of an authenticated cipher of the runtime (AES-GCM, ChaCha20-Poly1305). Encryption ends
 * with the tag, which {@link #getTag()} returns; decryption checks the expected tag when it ends.
 */
class AeadEngine extends BlockCipherMode
{
	private final Cipher cipher;
	private final boolean encrypting;
	private final int tagBytes;
	private byte[] tag;

	private AeadEngine(Cipher cipher, boolean encrypting, int tagBytes, byte[] tag)
	{
		super(null, 1, 1, 1, 1, 8);
		this.cipher = cipher;
		this.encrypting = encrypting;
		this.tagBytes = tagBytes;
		this.tag = tag;
		streamMode = true;
		ivReady = true;
	}

	/**
	 * An engine of the runtime's transformation on the key, its parameters and the AAD; a decrypting
	 * engine checks the tag.
	 */
	static AeadEngine create(String transformation, String keyAlgorithm, AlgorithmParameterSpec parameters,
		byte[] key, byte[] aad, int tagBytes, byte[] tag, boolean encrypting) throws CryptoOpException
	{
		if (key == null)
		{
			throw new CryptoOpException(311, "Invalid key size.");
		}
		try
		{
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, keyAlgorithm), parameters);
			if (aad != null && aad.length > 0)
			{
				cipher.updateAAD(aad);
			}
			return new AeadEngine(cipher, encrypting, tagBytes, encrypting ? null : CodecUtil.copy(tag));
		}
		catch (Exception ex)
		{
			throw new CryptoOpException(AeadCipher.ERROR_CODE, ex.getMessage());
		}
	}

	/**
	 * The tag: the one computed after encryption, the expected one of a decryption.
	 */
	public byte[] getTag()
	{
		return CodecUtil.copy(tag);
	}

	@Override
	public int transformInto(byte[] data, int offset, int length, byte[] newData, int newOffset) throws Exception
	{
		byte[] output = cipher.update(data, offset, length);
		if (output == null)
		{
			return 0;
		}
		System.arraycopy(output, 0, newData, newOffset, output.length);
		return output.length;
	}

	@Override
	public byte[] doFinal(byte[] input, int offset, int length) throws Exception
	{
		if (encrypting)
		{
			byte[] sealed = cipher.doFinal(input, offset, length);
			tag = CodecUtil.copyRange(sealed, sealed.length - tagBytes, tagBytes);
			return CodecUtil.copyRange(sealed, 0, sealed.length - tagBytes);
		}
		byte[] head = cipher.update(input, offset, length);
		try
		{
			byte[] tail = cipher.doFinal(tag);
			byte[] output = new byte[(head == null ? 0 : head.length) + tail.length];
			if (head != null)
			{
				System.arraycopy(head, 0, output, 0, head.length);
			}
			System.arraycopy(tail, 0, output, output.length - tail.length, tail.length);
			return output;
		}
		catch (AEADBadTagException ex)
		{
			throw new CryptoOpException(AeadCipher.ERROR_CODE, "Authentication tag mismatch.");
		}
	}

	/**
	 * The data goes through the cipher whole, in {@link #transformInto} and {@link #doFinal}; it has no
	 * block step of its own.
	 */
	@Override
	protected void processBlock() throws Exception
	{
		throw new CryptoOpException(AeadCipher.ERROR_CODE, "Authenticated data is transformed by transformInto and doFinal.");
	}
}
