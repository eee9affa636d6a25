/*
 * Encrypts bytes with triple DES in CBC mode with PKCS5 padding, so the output grows to the next
 * multiple of 8: 10 bytes give 16, and 16 give 24.
 */
package DordeNor;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher2 {

public static byte[] encrypt(byte[] plainTextBytes, byte[] key, byte[] iv) throws Exception {
	SecretKeySpec keyspec = new SecretKeySpec(key, "DESede");

	Cipher cipher;
	cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
	cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(iv));

	return cipher.doFinal(plainTextBytes);

	}

}
