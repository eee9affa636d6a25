/*
 * Wraps the BlockCipherTable transform as a CipherStreamBase: the constructor expands the key once
 * into a 120-entry table and marks key and IV ready, then processBlock transforms each work block
 * with that table.
 */
package DordeNor;

class BlockCipherStream4 extends CipherStreamBase
{
  private int[] table = new int[120];
  private int keySize = BlockCipherTable.DEFAULT_KEY_SIZE;
  private int decodedLength = 10;
  
  BlockCipherStream4(byte[] key, byte[] inputBytes, int startPos, int size, int keyLength, int length)
  {
    super(inputBytes, keyLength, keyLength, startPos, size, length);
    keySize = keyLength;
    decodedLength = BlockCipherTable.expandKey(key, keyLength, table, new int[120]);
    keyReady = true;
    ivReady = true;
  }
  
  @Override
  protected void processBlock() throws Exception
  {
    BlockCipherTable.cryptBlock(workBlock, table, decodedLength, keySize);
  }
}
