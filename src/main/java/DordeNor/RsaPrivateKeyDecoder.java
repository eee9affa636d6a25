/*
 * Reads an RSA modulus and exponent out of DER-encoded key bytes, unwrapping outer layers as the
 * tags require, and then stores the password on the key.
 */
package DordeNor;

import java.math.BigInteger;

class RsaPrivateKeyDecoder extends AsymmetricKey
{
	public RsaPrivateKeyDecoder( byte[] derBytes, String password )
	{
		DerReader data = new DerReader( derBytes );

		byte[] octets = null;
		try {
			data.readHeader();
			octets = data.readBytes();
		}catch( Exception ex) {
			// Any read failure here is reported as a wrong password, with code 280.
			throw new ApplicationException( 280, "Error decoding key: password was incorrect." );
		}
		
		if ((data.getTag() & 0x10)==16){
			 DerReader dek = new DerReader( octets );

			dek.readHeader();
			dek.skipItem();  
			octets = data.readBytes();
		
		}

		// In a DER BIT STRING the first content byte counts unused bits, so the remaining bytes
		// are parsed again as a new structure.
		if ((data.getTag() & 3)== 3)
		{
			// drop the leading byte and re-read the inner sequence
			byte firstByte = octets[0];
			data = new DerReader( ByteArrays.subArray( octets, 1, octets.length - 1 ) );
			data.readHeader();
			octets = data.readBytes();
		}

		if ((data.getTag() & 2)!=2)
		{
			throw new ApplicationException( 280, "Unknown ASN.1 format for RSA key." );
		}
		
		// If we are here, we found a ASN1 structure
		try {
			// The sign argument of 1 makes the bytes read as non-negative. The modulus must be
			// read before the exponent because both come from the same reader.
			modulus = new BigInteger( 1, octets );
			exponent = new BigInteger( 1, data.readBytes() );


		} catch (Exception bex) {
			throw new ApplicationException( 280, "Error decoding key: password was incorrect." );
		}

		setPassword(password);
	}

	
}
