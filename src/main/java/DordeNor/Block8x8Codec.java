/*
 * Runs a DctTransform over each block within the BlockCipherMode block pipeline. The tables are
 * loaded once at construction. When cipherMode is 3 or 4, each block gets the forward transform;
 * otherwise it gets the inverse.
 */
package DordeNor;

class Block8x8Codec extends BlockCipherMode
{
  Block8x8Codec(byte[] quantMatrix, byte[] channelProfile, int model, int dcPredict, int acPredict)
  {
    super(channelProfile, 16, 16, model, dcPredict, acPredict);

    // modes 3 and 4 load the tables into the coefficient array as the first target
    if (this.cipherMode != 4 && this.cipherMode != 3)
    {
      quality = DctTransform.loadTables(quantMatrix, new int[64], this.coefficients);
    }
    else
    {
      quality = DctTransform.loadTables(quantMatrix, this.coefficients, new int[64]);
    }

    // Both ready flags are set at the end of the constructor, once the tables are in place.
    this.keyReady = true;
    this.ivReady = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    if (this.cipherMode != 4 && this.cipherMode != 3)
    {
      DctTransform.inverseTransform(this.workBlock, coefficients, quality);
    }
    else
    {
      DctTransform.transform(this.workBlock, coefficients, quality);
    }
  }

  private int[] coefficients = new int[64];
  /**
   * The initial 10 is always overwritten in the constructor, because field initializers run before
   * the constructor body.
   */
  private int quality = 10;
}
