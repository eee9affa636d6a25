package DordeNor;

/**
 * The names and object identifiers of the algorithms of signed and enveloped messages: digests, content
 * ciphers and key encryption; signature algorithms are named by {@link CertificateCodec}.
 */
class AlgorithmNames
{
	private static final String[][] NAMES = {
		{ "1.3.14.3.2.26", "sha1" }, { "1.2.840.113549.2.5", "md5" }, { "2.16.840.1.101.3.4.2.1", "sha256" },
		{ "2.16.840.1.101.3.4.2.2", "sha384" }, { "2.16.840.1.101.3.4.2.3", "sha512" }, { "2.16.840.1.101.3.4.2.4", "sha224" },
		{ "1.2.840.113549.3.7", "3des" }, { "1.2.840.113549.3.2", "rc2" }, { "1.3.14.3.2.7", "des" }, { "1.2.840.113549.3.4", "rc4" },
		{ "2.16.840.1.101.3.4.1.2", "aes128" }, { "2.16.840.1.101.3.4.1.22", "aes192" }, { "2.16.840.1.101.3.4.1.42", "aes256" },
		{ "1.2.840.113549.1.1.1", "rsaEncryption" }, { "1.2.840.113549.1.1.7", "rsaOAEP" }, { "1.2.840.10045.2.1", "ecPublicKey" } };

	private static final int[] DIGESTS = { 0, 6 };

	/**
	 * The content cipher names (without separators) and their identifiers.
	 */
	private static final String[][] CIPHERS = {
		{ "RC2CBC40", "1.2.840.113549.3.2" }, { "RC2CBC64", "1.2.840.113549.3.2" }, { "RC2CBC128", "1.2.840.113549.3.2" },
		{ "RC2", "1.2.840.113549.3.2" }, { "3DES", "1.2.840.113549.3.7" }, { "TRIPLEDES", "1.2.840.113549.3.7" },
		{ "DESEDE3CBC", "1.2.840.113549.3.7" }, { "DES", "1.3.14.3.2.7" }, { "DESCBC", "1.3.14.3.2.7" }, { "RC4", "1.2.840.113549.3.4" },
		{ "AES", "2.16.840.1.101.3.4.1.2" }, { "AESCBC128", "2.16.840.1.101.3.4.1.2" }, { "AES128", "2.16.840.1.101.3.4.1.2" },
		{ "AESCBC192", "2.16.840.1.101.3.4.1.22" }, { "AES192", "2.16.840.1.101.3.4.1.22" },
		{ "AESCBC256", "2.16.840.1.101.3.4.1.42" }, { "AES256", "2.16.840.1.101.3.4.1.42" } };

	/**
	 * The name without the separators ('-', '_', '/', spaces) it may be written with; dots stay.
	 */
	public static String normalize(String name)
	{
		StringBuffer normal = new StringBuffer();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '.')
			{
				normal.append(c);
			}
		}
		return normal.toString();
	}

	/**
	 * The identifier of a content cipher name; an identifier, or a name that is not known, is returned as
	 * it is.
	 */
	public static String toOid(String name)
	{
		String normal = normalize(name).toUpperCase();
		for (int i = 0; i < CIPHERS.length; i++)
		{
			if (CIPHERS[i][0].equals(normal))
			{
				return CIPHERS[i][1];
			}
		}
		return name;
	}

	/**
	 * The name of the algorithm; for one not known here, the name of the signature algorithm, else the
	 * identifier.
	 */
	public static String nameOf(String oid)
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			if (NAMES[i][0].equals(oid))
			{
				return NAMES[i][1];
			}
		}
		return CertificateCodec.getSignatureAlgorithmName(oid);
	}

	/**
	 * The name of the digest algorithm (sha1, md5, sha256, sha384, sha512, sha224); empty for one that is
	 * not a digest.
	 */
	public static String hashNameOf(String oid)
	{
		for (int i = DIGESTS[0]; i < DIGESTS[1]; i++)
		{
			if (NAMES[i][0].equals(oid))
			{
				return NAMES[i][1];
			}
		}
		return "";
	}

	/**
	 * The identifier of a digest name (sha1, md5, sha-256 ...).
	 */
	public static String hashOidOf(String name)
	{
		String normal = normalize(name).toLowerCase();
		for (int i = DIGESTS[0]; i < DIGESTS[1]; i++)
		{
			if (NAMES[i][1].equals(normal))
			{
				return NAMES[i][0];
			}
		}
		throw new CodedException(194, "Unrecognized hash algorithm.");
	}

	/**
	 * The Java name of a digest name: SHA-1, MD5, SHA-256 ...
	 */
	public static String jdkHashName(String name)
	{
		String upper = normalize(name).toUpperCase();
		return upper.startsWith("SHA") ? "SHA-" + upper.substring(3) : upper;
	}

	/**
	 * The key size in bits of the content cipher; -1 for one not known. RC2 keys are 128 bits unless
	 * its parameters tell otherwise.
	 */
	public static int keySizeOf(String oid)
	{
		String name = nameOf(oid);
		if (name.equals("3des"))
		{
			return 192;
		}
		else if (name.equals("des"))
		{
			return 64;
		}
		else if (name.equals("rc2") || name.equals("rc4"))
		{
			return 128;
		}
		else if (name.startsWith("aes"))
		{
			return Integer.parseInt(name.substring(3));
		}
		return -1;
	}
}
