package DordeNor;

import java.security.MessageDigest;

class HmacUtil {
   static byte[] hmac(MessageDigest digest, byte[] key, byte[] message) {
      // inner pad: key XOR 0x36
      byte[] innerPad = new byte[64];

      int value;
      for(int i = 0; i < 64; ++i) {
         value = '6' ^ key[i];
         innerPad[i] = (byte)value;
      }

      // outer pad: key XOR 0x5c
      byte[] outerPad = new byte[64];

      for(int j = 0; j < 64; ++j) {
         int outer = '\\' ^ key[j];
         outerPad[j] = (byte)outer;
      }

      byte[] innerInput = new byte[64 + message.length];
      System.arraycopy(innerPad, 0, innerInput, 0, 64);
      System.arraycopy(message, 0, innerInput, 64, message.length);
      byte[] innerHash = digest.digest(innerInput);
      byte[] outerInput = new byte[64 + innerHash.length];
      System.arraycopy(outerPad, 0, outerInput, 0, 64);
      System.arraycopy(innerHash, 0, outerInput, 64, innerHash.length);
      return digest.digest(outerInput);
   }

   static byte[] prepareKey(MessageDigest digest, byte[] key) throws CertStoreException {
      if (key.length > 64) {
         key = digest.digest(key);
      }

      byte[] block = new byte[64];
      System.arraycopy(key, 0, block, 0, Math.min(64, key.length));
      return block;
   }
}
