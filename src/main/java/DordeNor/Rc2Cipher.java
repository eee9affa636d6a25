package DordeNor;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
* Class which handles RC2 encryption/decryption.
*/
public class Rc2Cipher extends BlockCipher
{
	/**
	* Encrypts the given data and returns the encrypted data.
	*
	* @returns encrypted bytes.
	*
	* @param input source bytes.
	* @param key the key to use.
	* @param iv the IV to use.
	* @param effectiveKeyLen effective key length (in bits).
	* @exception Exception if an error occurs.
	*/
	public static byte[] encrypt(byte[] input, byte[] key, byte[] iv, int effectiveKeyLen) throws Exception
	{
		// effectiveKeyLen is in bits and independent of the key's byte length. Each call builds a
		// fresh CBC cipher with PKCS5 padding, so the output is a multiple of 8 bytes.
		SecretKeySpec skey = new SecretKeySpec(key, "RC2");
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		RC2ParameterSpec spec = new RC2ParameterSpec(effectiveKeyLen, iv);
		cipher.init(Cipher.ENCRYPT_MODE, skey, spec);
		byte[] encrypted = cipher.doFinal(input);
		return encrypted;
	}

	/**
	* Decrypts the given data and returns the decrypted data.
	*
	* @returns decrypted bytes.
	*
	* @param input encrypted bytes.
	* @param key the key to use.
	* @param iv the IV to use.
	* @param effectiveKeyLen effective key length (in bits).
	* @exception Exception if an error occurs.
	*/
	public static byte[] decrypt(byte[] input, byte[] key, byte[] iv, int effectiveKeyLen) throws Exception
	{
		// doFinal strips the padding and throws when the padding does not check out.
		SecretKeySpec skey = new SecretKeySpec(key, "RC2");
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		RC2ParameterSpec spec = new RC2ParameterSpec(effectiveKeyLen, iv);
		cipher.init(Cipher.DECRYPT_MODE, skey, spec);
		return cipher.doFinal(input);
	}

	/**
	* Encrypts the initial data and the given stream and writes the encrypted data to the output stream.
	*
	* @param initial initial data.
	* @param input source stream.
	* @param output output stream.
	* @param key the key to use.
	* @param iv the IV to use.
	* @param effectiveKeyLen effective key length (in bits).
	* @param checksums Checksum to be updated.
	* @exception Exception if an error occurs.
	*/
	public static void encryptStream(byte[] initial, InputStream input, OutputStream output,
		byte[] key, byte[] iv, int effectiveKeyLen, SecureContext[] checksums) throws Exception
	{
		SecretKeySpec skey = new SecretKeySpec(key, "RC2");
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		RC2ParameterSpec spec = new RC2ParameterSpec(effectiveKeyLen, iv);
		cipher.init(Cipher.ENCRYPT_MODE, skey, spec);
		// The initial bytes enter the cipher ahead of the stream. Each checksum is reset and fed
		// them first, so the checksums cover the plaintext in the same order.
		output.write(cipher.update(initial));
		int i;
		for (i=0; i<checksums.length; i++)
		{
			if (checksums[i] != null)
			{
				checksums[i].reset();
				checksums[i].update(initial, 0, initial.length, initial, 0);
			}
		}

		// Reads in 1 MiB chunks until read returns 0 or -1. Checksums receive each plaintext
		// chunk, not the ciphertext. Null checksum entries are skipped, but the array itself must
		// be non-null.
		int size = 1024*1024;
		byte[] buffer = new byte[size];
		int c = 0;
		while ((c = input.read(buffer)) > 0)
		{
			output.write(cipher.update(buffer, 0, c));

			for (i=0; i<checksums.length; i++)
			{
				if (checksums[i] != null)
					checksums[i].update(buffer, 0, c, buffer, 0);
			}
		}

		///////////// end the cipher
		output.write(cipher.doFinal());

		// Checksums are finished with no further bytes, after the final padded block has been
		// written.
		for (i=0; i<checksums.length; i++)
		{
			if (checksums[i] != null)
				checksums[i].doFinal(buffer, 0, 0);
		}
	}

	/**
	* Decrypts the given stream and writes the decrypted data to specified stream.
	*
	* @param input encrypted bytes.
	* @param output output stream.
	* @param key the key to use.
	* @param iv the IV to use.
	* @param effectiveKeyLen effective key length (in bits).
	* @exception Exception if an error occurs.
	*/
	public static void decryptStream(InputStream input, OutputStream output, byte[] key, byte[] iv, int effectiveKeyLen) throws Exception
	{
		SecretKeySpec skey = new SecretKeySpec(key, "RC2");
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		RC2ParameterSpec spec = new RC2ParameterSpec(effectiveKeyLen, iv);
		cipher.init(Cipher.DECRYPT_MODE, skey, spec);

		int size = 1024*1024;
		byte[] buffer = new byte[size];
		int c = 0;
		while ((c = input.read(buffer)) > 0)
			output.write(cipher.update(buffer, 0, c));

		///////////// end the cipher
		output.write(cipher.doFinal());
	}

	/**
	* Gets the block size for this cipher.
	*
	* @returns the block size.
	*
	* @param key the key to use.
	* @param iv the IV to use.
	* @param effectiveKeyLen effective key length (in bits).
	* @exception Exception if an error occurs.
	*/
	public static int getBlockSize(byte[] key, byte[] iv, int effectiveKeyLen) throws Exception
	{
		SecretKeySpec skey = new SecretKeySpec(key, "RC2");
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		RC2ParameterSpec spec = new RC2ParameterSpec(effectiveKeyLen, iv);
		cipher.init(Cipher.ENCRYPT_MODE, skey, spec);
		// The result is in bytes, so 8 for RC2, while blockSizes in the constructor counts bits
		// (64).
		return cipher.getBlockSize();
	}

	/**
	* RC2 as a symmetric algorithm: keys of 40 to 1024 bits, 64-bit blocks; the key size set is the
	* effective key length.
	*/
	public Rc2Cipher()
	{
		// Key sizes run in bits from 40 to 1024 in steps of 8.
		keySizes = new KeySizeSpec[] { new KeySizeSpec(40, 1024, 8) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(64, 64, 0) };
		defaultKeySize = 128;
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv)
	{
		// defaultKeySize, not the key's length, sets the effective key bits.
		return new Rc2Encryptor(key, iv, defaultKeySize, padding, cipherMode, feedbackSize);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv)
	{
		return new Rc2Decryptor(key, iv, defaultKeySize, padding, cipherMode, feedbackSize);
	}

	/**
	* The RC2 block function of the runtime on one key, in ECB without padding.
	*/
	static Cipher blockFunction(byte[] key, int effectiveKeyLen, boolean encrypt) throws Exception
	{
		// ECB without padding: callers must pass whole 8-byte blocks, and no IV is used.
		Cipher cipher = Cipher.getInstance("RC2/ECB/NoPadding");
		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC2"),
			new RC2ParameterSpec(effectiveKeyLen));
		return cipher;
	}
}
