/*
 * Implements the RC4 stream cipher. setKey runs the key schedule into the 256-entry permutation s
 * and resets the two indices held in ij. crypt XORs bytes with the keystream and keeps i and j
 * between calls, so successive calls continue one stream. Encrypting and decrypting are the same
 * operation.
 */
package DordeNor;

public class Rc4Cipher extends StreamCipher {
  private int[] s = new int[256];
  private int[] ij = new int[2];

  public Rc4Cipher() {
    this.ij[1] = (this.ij[0] = 0);
  }

  public void setKey(byte[] key) {
    this.ij[1] = (this.ij[0] = 0);

    // A null or empty key only resets the indices and leaves s as it was.
    if ((key != null) && (key.length != 0)) {
      for (int iS = 0; iS < 256; iS++) {
        this.s[iS] = iS;
      }

      int i1 = 0;
      int j = 0;
      for (int iS = 0; iS < 256; iS++) {
        // The mask applies after the additions, so the sum is reduced mod 256. A signed key byte
        // of -1 gives the same result as its unsigned value 255.
        i1 = i1 + this.s[iS] + key[(iS % key.length)] & 0xFF;

        int temp = this.s[iS];
        this.s[iS] = this.s[i1];
        this.s[i1] = temp;
      }
    }
  }

  @Override
  public void encrypt(byte[] data)
  {
    crypt(data);
  }

  // XORs data with the next keystream bytes
  @Override
  public void crypt(byte[] data)
  {
    if ((data != null) && (data.length > 0)) {
      int i1 = this.ij[0];
      int j = this.ij[1];

      int S = 0;

      for (int X = 0; X < data.length; X++)
      {
        i1 = i1 + 1 & 0xFF;
        j = j + this.s[i1] & 0xFF;

        int temp = this.s[i1];
        this.s[i1] = this.s[j];
        this.s[j] = temp;

        temp = this.s[i1] + this.s[j] & 0xFF;

        S = this.s[temp] & 0xFF;
        data[X] = ((byte)(data[X] ^ S));
      }

      this.ij[0] = i1;
      this.ij[1] = j;
    }
  }

  /**
   * Decrypts (or encrypts) the data with a new keystream of the key.
   */
  public static byte[] decrypt(byte[] data, byte[] key) {
    Rc4Cipher cipher = new Rc4Cipher();
    cipher.setKey(key);
    // Works on a copy, so the caller's array is left unchanged.
    byte[] result = data.clone();
    cipher.crypt(result);
    return result;
  }
}
