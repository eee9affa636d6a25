/*
 * Encodes a sequence of code lengths with the DEFLATE code-length alphabet. tokenize fills codes,
 * extras and extraCodes up to count. Code 16 repeats the previous length, 17 and 18 are zero runs,
 * and code lengths 0 to 15 are written literally. countFrequencies and writeTo both read these
 * arrays, so tokenize must run first.
 */
package DordeNor;

class RunLengthEncoder extends CodeTree
{
  byte[] codes;
  int[] extras;
  int[] extraCodes;
  int count = 0;

  public RunLengthEncoder(int alphabetSize, int freqLimit) {
    super(alphabetSize, freqLimit);

    this.count = 0;
  }

  /**
   * Counts matches of code from pos, stopping at the first mismatch, the end of data, or max.
   */
  private int countRun(int code, int pos, int max) {
    int run = 0;

    while ((pos < this.data.length) && (run < max) && (this.data[(pos++)] == code)) {
      run++;
    }
    return run;
  }

  // Codes 16, 17 and 18 stand for runs; their lengths go to extras with extraCodes bits
  public void tokenize()
  {
    int pos = 0;

    this.codes = new byte[this.data.length];
    this.extras = new int[this.data.length];
    this.extraCodes = new int[this.data.length];

    while (pos < this.data.length) {
      if (this.data[pos] == 0) {
        // A zero run is capped at 1 + 137 = 138. A run of 11 or more becomes 18 with run-11 in 7
        // bits, 3 to 10 becomes 17 with run-3 in 3 bits, and shorter runs are literal zeros.
        int run = 1 + countRun(0, pos + 1, 137);

        // Trailing zeros are dropped entirely, so [3,0,0] yields only 3. A single 0 is still
        // written when nothing else was.
        if (pos + run == this.data.length) {
          if (this.count == 0) {
            this.codes[(this.count++)] = 0;
          }
          return;
        }
        if (run >= 11) {
          this.extraCodes[this.count] = 7;
          this.extras[this.count] = (run - 11);
          this.codes[(this.count++)] = 18;
          pos += run;
        }
        else if (run >= 3) {
          this.extraCodes[this.count] = 3;
          this.extras[this.count] = (run - 3);
          this.codes[(this.count++)] = 17;
          pos += run;
        }
        else {
          this.codes[(this.count++)] = 0;
          pos++;
        }
      }
      else
      {
        // The nonzero literal is written once, then 16 covers the remaining run-1 repeats. For
        // example [5,5,5,5,5] gives code 5 and code 16 with extra 1, meaning four repeats.
        int run = 1 + countRun(this.data[pos], pos + 1, 6);

        this.codes[(this.count++)] = this.data[pos];
        pos++;

        if (run >= 4) {
          this.extras[this.count] = ((byte)(run - 4));
          this.extraCodes[this.count] = 2;
          this.codes[(this.count++)] = 16;
          pos += run - 1;
        }
      }
    }
  }

  public void writeTo(BitWriter output, CodeTree tree) {
    tree.writeStart(output);

    for (int i = 0; i < this.count; i++) {
      tree.writeCode(this.codes[i]);

      // Only run codes above 15 carry extra bits.
      if (this.codes[i] > 15)
        output.writeBits(this.extras[i], this.extraCodes[i]);
    }
  }

  public void countFrequencies(CodeTree tree)
  {
    for (int i = 0; i < this.count; i++)
      tree.frequencies[this.codes[i]]++;
  }
}
