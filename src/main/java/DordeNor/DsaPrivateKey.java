/*
 * Parses a DER-encoded DSA private key into prime, subprime, generator, an optional public value
 * and the private value, then calls loadKeys with the password. The parameters may be inline or
 * inside a nested structure, and the private value may be wrapped once more; any decoding failure
 * becomes CertStoreException 280.
 */
package DordeNor;

import java.math.BigInteger;

class DsaPrivateKey extends DsaKeyData // package-private
{
	DsaPrivateKey(byte[] key, String password)
	{
		try
		{
			// read the header
			DerReader der = new DerReader(key);
			DerReader paramsDer = der;
			try
			{
				der.readHeader();
				der.readVersion();
			}
			catch (Exception e)
			{
				throw new CertStoreException(280, "Error decoding key: password was incorrect.");
			}

			byte[] p = der.readBytes();
			// A tag with bit 0x10 set means the element holds a nested structure: its first
			// element is skipped and the parameters are read from the next one.
			if ((der.getTag() & 0x10) == 16)
			{
				// nested structure: skip the first element, then read the parameters
				DerReader der2 = new DerReader(p);
				der2.skipItem();
				paramsDer = new DerReader(der2.readBytes());
				p = paramsDer.readBytes();
			}

			if ((paramsDer.getTag() & 2) != 2)
				throw new CertStoreException(280, "Unknown ASN.1 format for DSA key.");

			// read prime, subprime and generator
			prime = new BigInteger(1, p);
			subprime = new BigInteger(1, paramsDer.readBytes());
			generator = new BigInteger(1, paramsDer.readBytes());

			// load the key bytes
			p = der.readBytes();

			if ((der.getTag() & 4) == 4)
			{
				der = new DerReader(p);
				p = der.readBytes();
			}

			if ((der.getTag() & 2) != 2)
				throw new CertStoreException(280, "Unknown ASN.1 format for DSA key.");

			// load the other info
			if (der.hasMore())
			{
				publicKey = new BigInteger(1, p);
				p = der.readBytes();

				if ((der.getTag() & 2) != 2)
					throw new CertStoreException(280, "Unknown ASN.1 format for DSA key.");
			}

			privateKey = new BigInteger(1, p);
		}
		catch (Exception e)
		{
			throw new CertStoreException(280, "Error decoding key: password was incorrect.");
		}
		loadKeys(password);
	}
}
