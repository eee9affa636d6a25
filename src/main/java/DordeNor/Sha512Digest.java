package DordeNor;

/**
 * The SHA-512 computation with a 384-bit output and the initial hash
 * values of that variant.
 *
 */
public class Sha512Digest extends Sha512Engine
{
    /**
     * This constructor creates a {@link Sha512Digest} object with a
     * 384-bit digest.
     */
    public Sha512Digest()
    {
        super();
        // The output size is fixed at 384 bits before reset sets the initial values.
        digestBits = 384;
        try
        {
            reset();
        }
        catch (Exception e)
        {
        }
    }


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // A new digest is built and the running state copied in, so the copy can continue from the
        // same input.
        Sha512Digest obj = new Sha512Digest();
        copyStateTo(obj);
        return obj;
    }

    @Override
    public void reset() throws CryptoException
    {
        // The base reset runs first so the values below replace whatever it sets.
        super.reset();

        // Initial hash values of the 384-bit variant.
        state[0] = -3766243637369397544L;
        state[1] = 7105036623409894663L;
        state[2] = -7973340178411365097L;
        state[3] = 1526699215303891257L;
        state[4] = 7436329637833083697L;
        state[5] = -8163818279084223215L;
        state[6] = -2662702644619276377L;
        state[7] = 5167115440072839076L;
    }
}
