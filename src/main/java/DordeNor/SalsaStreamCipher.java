package DordeNor;

class SalsaStreamCipher extends BlockCipherBase2 {
  private int[] state = new int[16];
  private int[] keystream = new int[16];
  private byte[] block = new byte[64];
  private int blockOffset = 0;

  SalsaStreamCipher(byte[] key, byte[] nonce, int num_rounds, int additionalRounds, long counter) {
    super(nonce, 64, 64, num_rounds, additionalRounds);
    SalsaCore.setup(state, key, nonce, counter);
    convertToNetwork = true;
    multiBlockSupported = true;
    paddingSupported = true;
  }

  @Override
  protected void processBlock() throws Exception {
    SalsaCore.transform(buffer, state, keystream, block, blockOffset);
    blockOffset = blockOffset + buffer.length;
    blockOffset = blockOffset % 64;
  }
}
