/*
 * Pairs a freshly created ContextState with a new 16-element int array.
 */
package DordeNor;

class SignatureContext
{
    public ContextState state;

    public int[] values;

    public SignatureContext()
    {
        this.state = new ContextState();
        this.values = new int[16];
    }
}
