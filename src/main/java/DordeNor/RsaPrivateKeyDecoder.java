package DordeNor;

import java.math.BigInteger;

class RsaPrivateKeyDecoder extends AsymmetricKey
{
	public RsaPrivateKeyDecoder( byte[] derBytes, String password )
	{
		Asn1Output data = new Asn1Output( derBytes );

		byte[] octets = null;
		try {
			data.enterSequence();
			octets = data.readContent();
		}catch( Exception ex) {
			throw new ApplicationException( 280, "Error decoding key: password was incorrect." );
		}
		
		if ((data.getTagFlags() & 0x10)==16){
			 Asn1Output dek = new Asn1Output( octets );

			dek.readHeader();
			dek.skipContent();  
			octets = data.readContent();
		
		}

		if ((data.getTagFlags() & 3)== 3)
		{
			// drop the leading byte and re-read the inner sequence
			byte firstByte = octets[0];
			data = new Asn1Output( ByteArrays.subArray( octets, 1, octets.length - 1 ) );
			data.enterSequence();
			octets = data.readContent();
		}

		if ((data.getTagFlags() & 2)!=2)
		{
			throw new ApplicationException( 280, "Unknown ASN.1 format for RSA key." );
		}
		
		// If we are here, we found a ASN1 structure
		try {
			modulus = new BigInteger( 1, octets );
			exponent = new BigInteger( 1, data.readContent() );


		} catch (Exception bex) {
			throw new ApplicationException( 280, "Error decoding key: password was incorrect." );
		}

		setPassword(password);
	}

	
}
