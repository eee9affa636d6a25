/*
 * Runs as a stream mode over 64-byte blocks. The constructor seeds the state through SalsaCore and
 * marks the key and IV ready, and each processBlock transforms workBlock using the keystream.
 */
package DordeNor;

class SalsaStreamCipher extends BlockCipherMode {
  private int[] state = new int[16];
  private int[] keystream = new int[16];
  private byte[] block = new byte[64];
  private int blockOffset = 0;

  SalsaStreamCipher(byte[] key, byte[] nonce, int num_rounds, int additionalRounds, long counter) {
    super(nonce, 64, 64, 1, 1, 64);
    SalsaCore.setup(state, key, nonce, counter);
    streamMode = true;
    keyReady = true;
    ivReady = true;
  }

  @Override
  protected void processBlock() throws Exception {
    SalsaCore.transform(workBlock, state, keystream, block, blockOffset);
    blockOffset = blockOffset + workBlock.length;
    // Keeps the offset within 0-63; a full 64-byte block brings it back to 0.
    blockOffset = blockOffset % 64;
  }
}
