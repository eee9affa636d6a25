package DordeNor;

import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * A key as JSON Web Key (RFC 7517) members: its type, the public members, the private members, and the
 * further members of its store.
 */
class JwkKey
{
	/**
	 * The key type: RSA, EC or OKP.
	 */
	String keyType = "";

	/**
	 * The public members in their order (n, e; crv, x, y), base64url.
	 */
	LinkedHashMap publicMembers = new LinkedHashMap();

	/**
	 * The private members in their order (d, p, q, dp, dq, qi), base64url.
	 */
	LinkedHashMap privateMembers = new LinkedHashMap();

	/**
	 * Further members, named JWK_kind_name: kind 1 a list (its items separated by commas), kind 2 a string.
	 */
	Hashtable properties = new Hashtable();
}
