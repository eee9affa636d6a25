/*
 * Computes an HMAC of a message with a given MessageDigest and a key already sized to the digest's
 * input block by prepareKey. hmac reuses one digest for both the inner and the outer hash, because
 * digest() completes and resets it between the two calls.
 */
package DordeNor;

import java.security.MessageDigest;

class HmacUtil {
   static byte[] hmac(MessageDigest digest, byte[] key, byte[] message) {
      // Precondition: key holds at least size bytes, as prepareKey returns; a shorter key throws
      // ArrayIndexOutOfBoundsException in the loops below.
      int size = blockSize(digest);
      // inner pad: key XOR 0x36
      byte[] innerPad = new byte[size];

      int value;
      for(int i = 0; i < size; ++i) {
         value = '6' ^ key[i];
         innerPad[i] = (byte)value;
      }

      // outer pad: key XOR 0x5c
      byte[] outerPad = new byte[size];

      for(int j = 0; j < size; ++j) {
         int outer = '\\' ^ key[j];
         outerPad[j] = (byte)outer;
      }

      byte[] innerInput = new byte[size + message.length];
      System.arraycopy(innerPad, 0, innerInput, 0, size);
      System.arraycopy(message, 0, innerInput, size, message.length);
      // Inner hash of innerPad followed by the message; the digest is reset afterwards, ready for
      // the outer hash.
      byte[] innerHash = digest.digest(innerInput);
      byte[] outerInput = new byte[size + innerHash.length];
      System.arraycopy(outerPad, 0, outerInput, 0, size);
      System.arraycopy(innerHash, 0, outerInput, size, innerHash.length);
      return digest.digest(outerInput);
   }

   static byte[] prepareKey(MessageDigest digest, byte[] key) throws CertStoreException {
      int size = blockSize(digest);
      // Example with SHA-256: a 100-byte key is first hashed to 32 bytes; that result, like a
      // 20-byte key, is then zero-padded to 64.
      if (key.length > size) {
         key = digest.digest(key);
      }

      byte[] block = new byte[size];
      System.arraycopy(key, 0, block, 0, Math.min(size, key.length));
      return block;
   }

   // the input block of SHA-384 and the SHA-512 family is 128 bytes, of MD5, SHA-1, SHA-224 and SHA-256 64
   private static int blockSize(MessageDigest digest) {
      String name = digest.getAlgorithm().toUpperCase();
      // Names such as SHA-512/256 also start with SHA-512 and so get 128.
      return name.startsWith("SHA-384") || name.startsWith("SHA-512") || name.startsWith("SHA384") || name.startsWith("SHA512") ? 128 : 64;
   }
}
