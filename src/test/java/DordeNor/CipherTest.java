package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The project's ciphers and digests that the stores and the OAuth settings file use, against the JDK.
 */
class CipherTest {

	private static final Random RANDOM = new Random(11);

	private static byte[] random(int length) {
		byte[] data = new byte[length];
		RANDOM.nextBytes(data);
		return data;
	}

	private static byte[] jdk(String transformation, byte[] key, java.security.spec.AlgorithmParameterSpec spec, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, transformation.split("/")[0]), spec);
		return cipher.doFinal(data);
	}

	private static void roundTrip(String name, int mode, int padding, byte[] key, byte[] iv, byte[] data, byte[] expected) throws Exception {
		BlockCipher cipher = CipherFactory.create(name);
		cipher.setMode(mode);
		cipher.setPadding(padding);
		byte[] encrypted = cipher.createEncryptor(key, iv).transform(data, 0, data.length);
		assertArrayEquals(expected, encrypted, name + " mode " + mode);
		assertArrayEquals(data, cipher.createDecryptor(key, iv).transform(encrypted, 0, encrypted.length), name + " mode " + mode);
	}

	@Test
	void blockCiphersMatchTheJdk() throws Exception {
		byte[] data = random(77);
		byte[] key = random(32);
		byte[] iv = random(16);
		roundTrip("aes", 2, 1, key, iv, data, jdk("AES/CBC/PKCS5Padding", key, new IvParameterSpec(iv), data));
		roundTrip("aes", 3, 2, key, iv, data, jdk("AES/OFB/NoPadding", key, new IvParameterSpec(iv), data));
		roundTrip("aes", 4, 2, key, iv, data, jdk("AES/CFB/NoPadding", key, new IvParameterSpec(iv), data));
		byte[] blocks = random(32);
		roundTrip("aes", 1, 2, key, iv, blocks, jdk("AES/ECB/NoPadding", key, null, blocks));
		byte[] des = random(24);
		roundTrip("3des", 2, 1, des, iv, data, jdk("DESede/CBC/PKCS5Padding", des, new IvParameterSpec(iv, 0, 8), data));
		byte[] rc2 = random(5);
		BlockCipher cipher = CipherFactory.create("rc2");
		cipher.setKeySize(40);
		cipher.setMode(2);
		cipher.setPadding(1);
		assertArrayEquals(jdk("RC2/CBC/PKCS5Padding", rc2, new RC2ParameterSpec(40, iv, 0), data), cipher.createEncryptor(rc2, iv).transform(data, 0, data.length));
	}

	@Test
	void rc4EncryptsTheDataNotItsKeystream() throws Exception {
		byte[] data = random(50);
		byte[] key = random(16);
		assertArrayEquals(jdk("ARCFOUR", key, null, data), Rc4Cipher.decrypt(data, key));
	}

	@Test
	void digestsAndHmacsMatchTheJdk() throws Exception {
		byte[] data = random(1000);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), CipherFactory.forName("md5").digest(data));
		byte[] key = random(20);
		for (String hash : new String[] { "SHA-256", "SHA-512" }) {
			MessageDigest digest = MessageDigest.getInstance(hash);
			Mac mac = Mac.getInstance("Hmac" + hash.replace("-", ""));
			mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
			assertArrayEquals(mac.doFinal(data), HmacUtil.hmac(digest, HmacUtil.prepareKey(digest, key), data), hash);
		}
	}

	@Test
	void oauthSettingsEncryptionRoundTrips() throws Exception {
		String settings = "OAuthAccessToken=v^1.1#i^1\nOAuthRefreshToken=r1\nOAuthExpiresIn=7200\n";
		for (String algorithm : new String[] { "AES256", "AES256PK", "AES256PKNEW" }) {
			String encrypted = Encryptor.create(algorithm, "key one").encrypt(settings);
			assertFalse(encrypted.contains("OAuth"));
			assertEquals(settings, Encryptor.create(algorithm, "key one").decrypt(encrypted), algorithm);
			String withOtherKey;
			try {
				withOtherKey = Encryptor.create(algorithm, "key two").decrypt(encrypted);
			} catch (Exception ex) {
				withOtherKey = null;
			}
			assertNotEquals(settings, withOtherKey, algorithm);
		}
	}
}
