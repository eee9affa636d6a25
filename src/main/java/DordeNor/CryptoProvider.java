/*
 * Maps algorithm names, matched case-insensitively, to new algorithm objects of five kinds:
 * asymmetric, hash, keyed hash, random source and symmetric cipher. The constructor fills five
 * name lists once, and the list methods hand those same lists back without copying, so a caller
 * that changes a returned list changes what every later caller sees. Each get method lowercases
 * the name, walks an if-else chain, returns a new object on a match and throws CryptoException
 * otherwise. The lookup chains accept more names than the lists advertise (for example "ecdsa",
 * "rc2" or "sha3-256"), so a name missing from a list may still resolve.
 */
package DordeNor;

import java.util.List;
import java.util.Vector;

/**
 * Default cryptographic provider.
 * 
 * <p>
 * Creates instances of the cryptographic algorithm classes
 * from their names.</p>
 */
class CryptoProvider
	extends CryptoProviderBase
{
	
	/**
	 * Advertised names for each kind, built in the constructor and shared with callers through the
	 * list methods.
	 */
	private List asymmetricNames;
	private List hashNames;
	private List keyedHashNames;
	private List randomNames;
	private List symmetricNames;

	

	/**
	 * Create a new instance of the algorithm factory.
	 */
	public CryptoProvider()
	{
		super();

		this.asymmetricNames = new Vector();
		this.hashNames = new Vector();
		this.keyedHashNames = new Vector();
		this.randomNames = new Vector();
		this.symmetricNames = new Vector();

		// public key algorithms
		this.asymmetricNames.add("rsa");
		this.asymmetricNames.add("dsa");
		this.asymmetricNames.add("elgamal");
		this.asymmetricNames.add("ecc");

		// hash algorithms
		this.hashNames.add("sha1");
		this.hashNames.add("sha256");
		// Both the plain and hyphenated SHA-2 spellings are listed because getHashAlgorithm
		// accepts either form.
		this.hashNames.add("sha-256");
		this.hashNames.add("sha384");
		this.hashNames.add("sha-384");
		this.hashNames.add("sha512");
		this.hashNames.add("sha-512");
		this.hashNames.add("sha224");
		this.hashNames.add("sha-224");
		this.hashNames.add("md2");
		this.hashNames.add("md4");
		this.hashNames.add("md5");
		this.hashNames.add("md5sha1");

		// keyed hash algorithms
		this.keyedHashNames.add("hmacsha1");
		this.keyedHashNames.add("hmacsha256");
		this.keyedHashNames.add("hmacmd5");
		this.keyedHashNames.add("hmacsha224");
		this.keyedHashNames.add("hmacsha384");
		this.keyedHashNames.add("hmacsha512");
		this.keyedHashNames.add("hmacripemd160");

		// random number generators
		this.randomNames.add("rng");
		// Here rc4 names a random source; getSymmetricAlgorithm maps the same name to a cipher, so
		// the object returned depends on which method is called.
		this.randomNames.add("rc4");

		// symmetric algorithms
		this.symmetricNames.add("aes");
		this.symmetricNames.add("aes-gcm");
		this.symmetricNames.add("3des");
		this.symmetricNames.add("tripledes");
		this.symmetricNames.add("des");
		this.symmetricNames.add("cast5");
		this.symmetricNames.add("cast128");
		this.symmetricNames.add("blowfish");
		// arcfour resolves to the same cipher class as rc4 in getSymmetricAlgorithm.
		this.symmetricNames.add("arcfour");
		this.symmetricNames.add("chacha20-poly1305");

	} // CryptoProvider.


	@Override
	public String getName()
	{
		return "Example Vendor Default Crypto Provider";
	}

	@Override
	public List listAsymmetricAlgorithms()
	{
		// Returns the field itself, not a copy.
		return this.asymmetricNames;
	}

	@Override
	public List listHashAlgorithms()
	{
		return this.hashNames;
	}

	@Override
	public List listKeyedHashAlgorithms()
	{
		return this.keyedHashNames;
	}

	@Override
	public List listRandomNumberGenerators()
	{
		return this.randomNames;
	}

	@Override
	public List listSymmetricAlgorithms()
	{
		return this.symmetricNames;
	}

	@Override
	public AsymmetricAlgorithm getAsymmetricAlgorithm(final String name)
		throws CryptoException
	{
		AsymmetricAlgorithm algorithm;
		// A null name throws NullPointerException here, before any lookup.
		String loCase = name.toLowerCase();

		if (loCase.equals("rsa"))
		{
			algorithm = new RsaAlgorithm();
		}
		else if (loCase.equals("dsa"))
		{
			algorithm = new DsaAlgorithm();
		}
		else if (loCase.equals("elgamal"))
		{
			algorithm = new ElGamalAlgorithm();
		}
		else if (loCase.equals("ecc") || loCase.equals("ecdsa") || loCase.equals("ecdh") || loCase.equals("ecies") || loCase.equals("eddsa"))
		{
			// All five elliptic-curve names share this one branch, so "ecdh" and "eddsa" yield the
			// same kind of object, with strict mode turned off; the chosen name is not passed on.
			CurveLookup curve = new CurveLookup();
			curve.setStrictMode(false);
			algorithm = curve;
		}
		else
		{
			// The message quotes the name as given rather than the lowercased form, so "RSA2" is
			// reported as "RSA2".
			throw new CryptoException("Could not create asymmetric algorithm: \"" + name + "\" not supported.");
		}

		return algorithm;
	} // CreateAsymmetric.

	@Override
	public SecureContext getHashAlgorithm(final String name)
		throws CryptoException
	{
		// The null start is never returned: each branch either assigns or throws.
		SecureContext algorithm = null;

		String loCase = name.toLowerCase();

		if (loCase.equals("sha1") || loCase.equals("sha-1"))
		{
			// SHA-1, MD2, MD4 and RIPEMD160 go through Hasher.of with a standard digest name,
			// while the remaining names use dedicated classes.
			algorithm = Hasher.of("SHA-1");
		}
		else if (loCase.equals("md2"))
		{
			algorithm = Hasher.of("MD2");
		}
		else if (loCase.equals("md4"))
		{
			algorithm = Hasher.of("MD4");
		}
		else if (loCase.equals("md5"))
		{
			algorithm = new Md5Digest();
		}
		else if (loCase.equals("md5sha1"))
		{
			algorithm = new Md5Sha1Hash();
		}
		else if (loCase.equals("sha224") || loCase.equals("sha-224"))
		{
			algorithm = new Digest224();
		}
		else if (loCase.equals("sha256") || loCase.equals("sha-256"))
		{
			algorithm = new Sha2Digest();
		}
		else if (loCase.equals("sha384") || loCase.equals("sha-384"))
		{
			algorithm = new Sha512Digest();
		}
		else if (loCase.equals("sha512") || loCase.equals("sha-512"))
		{
			algorithm = new Sha512Engine();
		}
		else if (loCase.equals("sha512/224") || loCase.equals("sha-512/224"))
		{
			algorithm = new Sha512t224Digest();
		}
		else if (loCase.equals("sha512/256") || loCase.equals("sha-512/256"))
		{
			algorithm = new StateBuffer();
		}
		else if (loCase.equals("ripemd160") || loCase.equals("ripemd-160") || loCase.equals("md160"))
		{
			algorithm = Hasher.of("RIPEMD160");
		}
		else if (loCase.equals("sha3_224") || loCase.equals("sha3-224"))
		{
			algorithm = new Sha3_224Hash();
		}
		else if (loCase.equals("sha3_256") || loCase.equals("sha3-256"))
		{
			algorithm = new FixedSpongeHash();
		}
		else if (loCase.equals("sha3_384") || loCase.equals("sha3-384"))
		{
			algorithm = new Sha3_384Hash();
		}
		else if (loCase.equals("sha3_512") || loCase.equals("sha3-512"))
		{
			algorithm = new SpongeBase();
		}
		else if (loCase.equals("shake128"))
		{
			algorithm = new Shake128Hash();
		}
		else if (loCase.equals("shake256"))
		{
			algorithm = new PaddedSponge();
		}
		else
		{
			throw new CryptoException("Could not create hash algorithm: \"" + name + "\" not supported.");
		}

		return algorithm;
	} // CreateHash.

	@Override
	public SecureContext getTlsHashAlgorithm(final String name)
		throws CryptoException
	{
		// TLS lookups reuse the ordinary hash chain, so both methods accept exactly the same
		// names.
		return getHashAlgorithm(name);
	} // CreateHashAlt.

	@Override
	public KeyedHashAlgorithm getKeyedHashAlgorithm(final String name)
		throws CryptoException
	{
		KeyedHashAlgorithm algorithm = null;
		String loCase = name.toLowerCase();

		if (loCase.equals("hmacsha1"))
		{
			// Every HMAC name except hmacmd5 becomes a GeneralDigest built from the matching
			// digest name, with null as its second argument.
			algorithm = new GeneralDigest("SHA-1", null);
		}
		else if (loCase.equals("hmacmd5"))
		{
			algorithm = new Md5Checksum();
		}
		else if (loCase.equals("hmacsha256"))
		{
			algorithm = new GeneralDigest("SHA-256", null);
		}
		else if (loCase.equals("hmacsha224"))
		{
			algorithm = new GeneralDigest("SHA-224", null);
		}
		else if (loCase.equals("hmacsha384"))
		{
			algorithm = new GeneralDigest("SHA-384", null);
		}
		else if (loCase.equals("hmacsha512"))
		{
			algorithm = new GeneralDigest("SHA-512", null);
		}
		else if (loCase.equals("hmacripemd160"))
		{
			algorithm = new GeneralDigest("RIPEMD160", null);
		}
		else
		{
			throw new CryptoException("Could not create keyed hash algorithm: \"" + name + "\" not supported.");
		}

		return algorithm;
	} // CreateKeyedHash.

	@Override
	public RandomSource getRandomNumberGenerator(final String name)
		throws CryptoException
	{
		RandomSource algorithm;
		String loCase = name.toLowerCase();

		// Only two names are recognised; anything else, including an empty string, throws.
		if (loCase.equals("rng"))
		{
			algorithm = new DefaultRandom();
		}
		else if (loCase.equals("rc4"))
		{
			algorithm = new Rc4Random();
		}
		else
		{
			throw new CryptoException("Could not create random number generator: \"" + name + "\" not supported.");
		}

		return algorithm;
	} // CreateRandom.

	@Override
	public BlockCipher getSymmetricAlgorithm(final String name)
		throws CryptoException
	{
		BlockCipher algorithm;
		String loCase = name.toLowerCase();

		// Several aliases share a class: 3des/tripledes, cast5/cast128, rc4/arcfour, xtea/blocktea
		// and xxtea/correctedblocktea, while aes and rijndael map to separate classes.
		if (loCase.equals("aes"))
		{
			algorithm = new AesAlgorithm();
		}
		else if (loCase.equals("3des") || loCase.equals("tripledes"))
		{
			algorithm = new CipherEngine();
		}
		else if (loCase.equals("des"))
		{
			algorithm = new DesCipher();
		}
		else if (loCase.equals("rc2"))
		{
			algorithm = new Rc2Cipher();
		}
		else if (loCase.equals("cast5") || loCase.equals("cast128"))
		{
			algorithm = new CipherSpec();
		}
		else if (loCase.equals("blowfish"))
		{
			algorithm = new BlockCipherSpec();
		}
		else if (loCase.equals("twofish"))
		{
			algorithm = new TwofishCipher();
		}
		else if (loCase.equals("idea"))
		{
			algorithm = new IdeaAlgorithm();
		}
		else if (loCase.equals("rc4") || loCase.equals("arcfour"))
		{
			algorithm = new Rc4Cipher();
		}
		else if (loCase.equals("tea"))
		{
			algorithm = new TeaCipher();
		}
		else if (loCase.equals("xtea") || loCase.equals("blocktea"))
		{
			algorithm = new XteaCipher();
		}
		else if (loCase.equals("xxtea") || loCase.equals("correctedblocktea"))
		{
			algorithm = new BlockCipherSpec3();
		}
		else if (loCase.equals("rijndael"))
		{
			algorithm = new RijndaelCipher();
		}
		else if (loCase.equals("aes-gcm"))
		{
			algorithm = new AesGcmCipher();
		}
		else if (loCase.equals("chacha20"))
		{
			algorithm = new ChaCha20Cipher();
		}
		else if (loCase.equals("chacha20-poly1305"))
		{
			algorithm = new ChaCha20Poly1305Cipher();
		}
		else
		{
			throw new CryptoException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
		}

		return algorithm;
	} // CreateSymmetric.

}
