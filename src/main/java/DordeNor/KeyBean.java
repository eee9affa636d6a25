package DordeNor;

import java.util.Hashtable;

/**
 * A key read from a JSON Web Key (its members in {@link #attributes}) or a PuTTY key file (the SSH blobs
 * of its public and private parts).
 */
class KeyBean
{
	Hashtable attributes = new Hashtable();
	String algorithm = "";
	String comment = "";
	byte[] publicBlob = null;
	byte[] privateBlob = null;

	public boolean isPrivate()
	{
		return privateBlob != null || attributes.get("d") != null;
	}
}
