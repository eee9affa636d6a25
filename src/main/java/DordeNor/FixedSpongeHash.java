/*
 * Sponge hash fixed at 256 hash bits and a 136-byte rate; clone builds a fresh instance and hands
 * it to copyState.
 */
package DordeNor;

public class FixedSpongeHash
    extends SpongeBase
{
    public FixedSpongeHash()
    {
        this.hashBits = 256;
        this.rateBytes = 136;
        
        try
        {
            // Any exception from reset is swallowed, so construction still completes.
            reset();
        }
        catch (Exception ignored) {
        }
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        FixedSpongeHash r = new FixedSpongeHash();
        copyState(r);
        return r;
    }
}
