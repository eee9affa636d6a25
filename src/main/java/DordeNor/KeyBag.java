package DordeNor;

/**
 * A key of a PKCS#12 store with the local key id and friendly name of its bag.
 */
class KeyBag
{
	String keyId = "";
	String friendlyName = "";
	KeyBagValue bagValue = null;
}
