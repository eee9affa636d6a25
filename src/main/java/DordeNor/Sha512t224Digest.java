/*
 * Computes the SHA-512/224 digest by running the SHA-512 engine with a 224-bit output and its own
 * eight initial state words. clone builds a new instance and copies the current state into it.
 */
package DordeNor;

public class Sha512t224Digest extends Sha512Engine {
    public Sha512t224Digest() {
        this.digestBits = 224;

        try {
            this.reset();
        } catch (Exception e) {
        }

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Sha512t224Digest other = new Sha512t224Digest();
        this.copyStateTo(other);
        return other;
    }

    @Override
    public void reset() throws CryptoException {
        super.reset();
        // These words overwrite the parent's initial state, so they must be set after
        // super.reset().
        this.state[0] = -8341449602262348382L;
        this.state[1] = 8350123849800275158L;
        this.state[2] = 2160240930085379202L;
        this.state[3] = 7466358040605728719L;
        this.state[4] = 1111592415079452072L;
        this.state[5] = 8638871050018654530L;
        this.state[6] = 4583966954114332360L;
        this.state[7] = 1230299281376055969L;
    }
}
