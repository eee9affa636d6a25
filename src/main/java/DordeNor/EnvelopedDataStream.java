package DordeNor;

import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a MIME entity (headers and data) as a CMS enveloped-data message for the recipients'
 * certificates (application/pkcs7-mime; smime-type=enveloped-data), encrypted by {@link ContentEncryptor}.
 */
class EnvelopedDataStream extends CmsEncodingStream
{
	private final Vector recipients = new Vector();
	private final String cipher;
	private final int keyBits;
	private final boolean oaep;
	private final String oaepHash;

	/**
	 * @param recipients the encoded certificates of the recipients, the first count of them taken
	 * @param cipher the content cipher, a name or object identifier of {@link AlgorithmNames}
	 * @param keyBits the key size of RC2 or AES, 0 for the default
	 * @param oaep whether the content key is encrypted with RSAES-OAEP, else PKCS#1 v1.5
	 * @param oaepHash the hash of RSAES-OAEP
	 * The sender's settings that follow the OAEP flag (its check flag) and the hash (its key store path and
	 * key alias) are not read: enveloping needs only the recipients' certificates.
	 */
	EnvelopedDataStream(InputStream source, String headers, byte[][] recipients, int count, String cipher, int keyBits, boolean oaep,
		boolean checkFlag, String oaepHash, String keyStorePath, String keyAlias)
	{
		super(new ContentSource(headers, source));
		for (int i = 0; i < count; i++)
		{
			this.recipients.add(new Certificate2(recipients[i]));
		}
		this.cipher = cipher;
		this.keyBits = keyBits;
		this.oaep = oaep;
		this.oaepHash = oaepHash;
	}

	@Override
	protected byte[] encode(ContentSource content) throws Exception
	{
		return ContentEncryptor.encrypt(recipients, content, oaep, cipher, keyBits, oaepHash);
	}
}
