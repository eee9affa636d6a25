package DordeNor;

/**
 * A certificate of a store with its alias, the local key id and friendly name of its bag, and whether it
 * was made from a key alone.
 */
class CertificateEntry
{
	CertificateHolder certificate = null;
	String alias = "";
	String keyId = "";
	String friendlyName = "";
	boolean generated = false;
	boolean hasChain = false;
	java.security.PrivateKey privateKey = null;
}
