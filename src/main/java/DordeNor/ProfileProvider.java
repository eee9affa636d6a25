package DordeNor;

import java.util.Hashtable;
import java.util.List;

/**
 * A package of profiles (schema scripts): their names, the package's attributes, its signature and the text
 * of each profile, checked against the signature when asked.
 */
public interface ProfileProvider
{
	List<String> getResourceNames() throws Exception;

	Hashtable<String, String> getAttributes() throws Exception;

	/**
	 * The thumbprint of the package's signer, or null when it is not signed; verify checks the signature.
	 */
	String getSignature(boolean verify) throws Exception;

	String getProfile(String profile, boolean verify) throws Exception;

	/**
	 * Deletes the local copy of a package that was fetched from a URL.
	 */
	void deleteCachedFile();
}
