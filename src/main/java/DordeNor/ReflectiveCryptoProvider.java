/*
 * Implements the provider interface by loading a class by name and calling its no-argument list
 * methods and single-String factory methods through reflection. invokeMethod finds each method by
 * the exact runtime types of its arguments, and createAlgorithm adds the algorithm kind and name
 * to any failure. For TLS hash algorithms, a failed call falls back to the plain hash-algorithm
 * method.
 */
package DordeNor;

import java.util.List;

/**
 * Crypto provider that delegates to a provider class loaded by name, calling its methods reflectively.
 */

class ReflectiveCryptoProvider extends CryptoProviderBase {

    /**
     * Class name given to the constructor and reported by getName.
     */
    private String providerName = "";
    /**
     * Instance that every reflective call targets; set once by the constructor.
     */
    private Object provider = null;
    private static Object invokeMethod(Object target, String name, Object[] arguments) throws CryptoOpException{
        try{
            // With null arguments, the lookup is for a public method with no parameters.
            Class[] args = new Class[0];
            if(arguments != null)
            {
                args = new Class[arguments.length];
                for(int i = 0; i < arguments.length; i++)
                {
                    // Parameter types are the arguments' exact runtime classes, so getMethod finds
                    // no method declared with a supertype, interface or primitive parameter; a
                    // null element throws here and is reported like any other failure.
                    args[i] = arguments[i].getClass();
                }
            }
            return target.getClass().getMethod(name, args).invoke(target, arguments);

        }catch(Exception e){
            // Every failure, including an exception thrown inside the called method, gets this
            // same message, and the cause is not attached.
            throw new CryptoOpException("Could not call method \"" + name + "\": method does not exist.");
        }
    }

    private static Object createAlgorithm(Object target, String methodName, String name, String type) throws CryptoOpException{
        try {
            // The name is the only argument, so the provider's method must take exactly one String
            // parameter.
            return invokeMethod(target, methodName, new Object[]{name});
        }catch(Exception e){
            throw new CryptoOpException("Could not create instance of " + type + " \"" + name + "\": " + ApplicationException.messageOf(e));
        }
    }

    /**
     * Creates instance of ReflectiveCryptoProvider by its full class name
     * @param className Full class name of the provider class
     * @throws Exception if failed to load provided class
     */
    public ReflectiveCryptoProvider(String className) throws Exception
    {
        // Failures to load or instantiate the class propagate out of the constructor unchanged.
        provider = instantiate(Class.forName(className));
        this.providerName = className;
    }

    @Override
    public String getName()
    {
        return providerName;
    }
    @Override
    public List listAsymmetricAlgorithms() throws CryptoOpException
    {
        return (List)invokeMethod(provider, "getAsymmetricAlgorithms", null);
    }
    @Override
    public List listHashAlgorithms() throws CryptoOpException
    {
        return (List)invokeMethod(provider, "getHashAlgorithms", null);
    }
    @Override
    public List listTlsHashAlgorithms() throws CryptoOpException
    {
        try {
            // Any failure, including a missing getTLSHashAlgorithms method, falls back to the
            // plain hash-algorithm list.
            return (List) invokeMethod(provider, "getTLSHashAlgorithms", null);
        }
        catch(CryptoOpException e)
        {
            //no support for TLS hash algorithms
            return listHashAlgorithms();
        }
    }

    @Override
    public List listKeyedHashAlgorithms() throws CryptoOpException
    {
        return (List)invokeMethod(provider, "getKeyedHashAlgorithms", null);
    }
    @Override
    public List listRandomNumberGenerators() throws CryptoOpException
    {
        return (List)invokeMethod(provider, "getRandomNumberGenerators", null);
    }
    @Override
    public List listSymmetricAlgorithms() throws CryptoOpException
    {
        return (List)invokeMethod(provider, "getSymmetricAlgorithms", null);
    }

    @Override
    public AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoOpException
    {
        return (AsymmetricAlgorithm)createAlgorithm(provider, "getAsymmetricAlgorithm", name, "asymmetric algorithm");
    }
    @Override
    public SecureContext getHashAlgorithm(String name) throws CryptoOpException
    {
        return (SecureContext)createAlgorithm(provider, "getHashAlgorithm", name, "hash algorithm");
    }

    @Override
    public SecureContext getTlsHashAlgorithm(String name) throws CryptoOpException
    {
        try {
            return (SecureContext) createAlgorithm(provider, "getTLSHashAlgorithm", name, "tls hash algorithm");
        }
        catch(CryptoOpException e)
        {
            // Any failure of the TLS-specific method falls back to the plain hash algorithm of the
            // same name.
            return getHashAlgorithm(name);
        }
    }

    @Override
    public KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws CryptoOpException
    {
        return (KeyedHashAlgorithm)createAlgorithm(provider, "getKeyedHashAlgorithm", name, "keyed hash algorithm");
    }

    @Override
    public RandomSource getRandomNumberGenerator(String name) throws CryptoOpException
    {
        return (RandomSource)createAlgorithm(provider, "getRandomNumberGenerator", name, "random number generator");
    }
    @Override
    public BlockCipher getSymmetricAlgorithm(String name) throws CryptoOpException
    {
        return (BlockCipher)createAlgorithm(provider, "getSymmetricAlgorithm", name, "symmetric algorithm");
    }

    private static String capitalize(String inputString)
    {
        // Upper-cases only the first character, e.g. "getHash" becomes "GetHash"; an empty string
        // makes charAt(0) throw.
        char firstChar= inputString.charAt(0);
        if (! Character.isUpperCase(firstChar))
        {
            inputString= Character.toUpperCase(firstChar) + inputString.substring(1);
        }
        return inputString;
    }
}
