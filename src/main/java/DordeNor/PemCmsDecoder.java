package DordeNor;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

/**
 * PEM CMS File Stream.
 */

class PemCmsDecoder {

	/** Receives the recipients found in the message. */
	private RecipientStore certStore = null;
	
	/** CMS containter. */
	private ContentInfo contentInfo = null;
	
	/** The buffer for parsing the streams. */
	private byte[] pending = new byte[0];

	/** Short names of the X.500 attribute OIDs. */
	protected Hashtable oidNames = new Hashtable();
	
	/** Flag to indicate if the header has yet been read. */
	private boolean headerPending = true;
	
	/** Flag to indicate if the stream data is encoded as a PEM data. */
	private boolean pemEncoded = false;
	
	/** Buffer for generic data. */
	private ByteBuilder buffer = new ByteBuilder();

	/** PEM header and footer lines. */
	private static final byte[] BEGIN_LINE = CodecUtil.getBytes("-----BEGIN CMS-----\r\n");
	private static final byte[] END_LINE = CodecUtil.getBytes("-----END CMS-----\r\n");
	
	/**
	 * Creates a new Pem CMS decoder. 
	 */
	PemCmsDecoder(RecipientStore certStore) {
		this.certStore = certStore;
		
		// Create a contentInfo object for parsing received data.
		this.contentInfo = new ContentInfo(); 

    // Maps X.500 attribute OIDs to the short labels used when printing issuer names. Unknown OIDs
    // are printed as the dotted OID.
    ArrayUtil.put(oidNames, "1.2.840.113549.1.9.1", "E");
    ArrayUtil.put(oidNames, "2.5.4.3", "CN");
    ArrayUtil.put(oidNames, "2.5.4.6", "C");
    ArrayUtil.put(oidNames, "2.5.4.7", "L");
    ArrayUtil.put(oidNames, "2.5.4.8", "S");
    ArrayUtil.put(oidNames, "2.5.4.9", "STREET");
    ArrayUtil.put(oidNames, "2.5.4.10", "O");
    ArrayUtil.put(oidNames, "2.5.4.11", "OU");
    ArrayUtil.put(oidNames, "2.5.4.12", "T");
    ArrayUtil.put(oidNames, "2.5.4.17", "PostalCode");
	}
	
	/**
	 * Reads CMS data from the stream, decoding PEM or base64 when present, and reports the
	 * recipients once the enveloped data has been parsed.
	 */
	public void processStream(String source, InputStream is) {
		// Variables for parsing the stream.
		boolean hashInited = false;
		Base64Decoder lastDec = null;
		byte[] buf = new byte[4096]; 
		byte[] read = null;
		int bytes = -1;

		try {
			while ((bytes = is.read(buf)) > 0) {
				// Input is buffered until at least the BEGIN line's length is seen, so a header
				// split across reads is still recognized.
				if (headerPending) {
					buffer.append(buf, 0, bytes);
					if (buffer.length() < BEGIN_LINE.length)
						continue;
					if (buffer.startsWith(BEGIN_LINE)) {
						read = buffer.getBytesFrom(BEGIN_LINE.length);
						headerPending = false;
						pemEncoded = true;
						hashInited = true;
						lastDec = new Base64Decoder();
					} else {
						// Without the BEGIN line, the buffered bytes become the first block, and
						// base64 detection runs on them below.
						read = buffer.toByteArray();
						headerPending = false;
						pemEncoded = false;
					}
					buffer.clear();
					bytes = read.length;
				} else {
					read = buf;
				}
				
				// Base64 never contains '-', so the first '-' in the last END_LINE.length bytes
				// starts the footer. Those bytes are held back and not decoded, and later blocks
				// must complete the footer exactly or the data is rejected.
				if (pemEncoded) {
					// Look for the start of the end line near the end of the block.
					if (buffer.length() <= 0) {
						for (int i = Math.max(0, bytes - END_LINE.length); i < bytes; i++) {
							if (read[i] == '-') {
								buffer.append(read, i, bytes);
								bytes = i;
								break;
							}
						}
					} else {
						buffer.append(read, 0, bytes);
						if (buffer.length() < END_LINE.length)
							continue;
						if (buffer.length() > END_LINE.length)
							throw new CodedException (10000, "Invalid PEM data.");
						if (!buffer.startsWith(END_LINE))
							throw new CodedException (10000, "Invalid PEM data.");
						bytes = 0;
					}
				}

				// Runs once, on the first non-PEM block. If that block looks like base64, every
				// later block is decoded too.
				if (!hashInited) {
					if (Base64Check.isBase64(read, 0, bytes))
						lastDec = new Base64Decoder();
					hashInited = true;
				}
				if (lastDec != null) {
					read = lastDec.decode(read, 0, bytes);
					bytes = read.length;
				}

				bufferBlock(read, 0, bytes);

        // Reading stops as soon as the recipient infos are parsed; the rest of the stream is not
        // consumed.
        if (contentInfo.content.value instanceof EnvelopedData) {
          if (((EnvelopedData)contentInfo.content.value).recipientInfos.decoded) {
            decryptRecipients();
            return;
          }
        }
			}
		}	catch (IOException e) {
			throw new CodedException(e);
		}
	}

	private void decryptRecipients() {

		try {
			EnvelopedData encryptedData = (EnvelopedData)contentInfo.content.value;
			if (!(encryptedData.encryptedContentInfo.contentType.oid.equals("1.2.840.113549.1.7.1")))
				throw new CodedException(193, "Unrecognized encrypted content type.");

			if (encryptedData.recipientInfos.size() == 0)
				throw new CodedException(192, "No RecipientInfos specified!");

			for (int i = 0; i < encryptedData.recipientInfos.size(); i++) {

				byte[] serial = ((KeyTransRecipientInfo) encryptedData.recipientInfos.get(i)).recipientId.serialNumber.value; //serial number
				// Read as an unsigned magnitude in hex with leading zero bytes dropped: bytes 00
				// FF give "ff".
				String serialNumber = new BigInteger(1, serial).toString(16);

				Vector rdnSequences = ((KeyTransRecipientInfo) encryptedData.recipientInfos.get(i)).recipientId.issuer.encoder.elements;
				String name = "";
				for (int j = 0; j < rdnSequences.size(); j++) {
					Vector rdnSequence = ((SequenceEncoder) rdnSequences.get(j)).elements;
					for (int k = 0; k < rdnSequence.size(); k++) {
						Asn1Rdn f = (Asn1Rdn) rdnSequence.get(k);
						String key = f.type.oid;
						String value = "";

						// Tag 30 is BMPString, which is UTF-16BE encoded.
						if (f.attributeValue.tag == 30)
							value = CodecUtil.decodeString(f.attributeValue.value, "UTF-16BE");
						else 
							value = CodecUtil.bytesToString(f.attributeValue.value);

						String tKey = key;

						if (ArrayUtil.get(oidNames, tKey) != null)
							tKey = (String) ArrayUtil.get(oidNames, tKey);

						// Each RDN is prepended, so the name lists the last RDN first, one per
						// CRLF line: C then CN gives "CN=...\r\nC=...".
						tKey = tKey + "=" + value + ((name.length() > 0) ? "\r\n" + name : name); 

						name = tKey;
					}
				}

				certStore.addRecipient(name, serialNumber, 
						encryptedData.encryptedContentInfo.algorithm.id.oid);
			}
		} catch (Exception ex) {
			// Every failure, coded or not, is reported as code 192; a coded cause's own code is
			// appended to the message.
			String msg = "Unable to decrypt message: get recipient info - " + CodedException.messageOf(ex);
			if (ex instanceof CodedException) msg += " (Code " + ((CodedException)ex).getCode() + ")";
			throw new HashException(192, msg);				
		}
	}

	/**
	 * Appends the block to the pending bytes and feeds them to the parser.
	 * @return the number of bytes the parser consumed.
	 */
	private int bufferBlock(byte[] buf, int off, int len) {
		// Bytes the parser did not consume stay in pending and are prepended to the next block: 3
		// pending plus 10 new, with 8 consumed, leaves 5.
		byte[] pStream = new byte[pending.length + len];
		System.arraycopy(pending, 0, pStream, 0, pending.length);
		System.arraycopy(buf, off, pStream, pending.length, len);

		int bytesRead = contentInfo.decode(pStream, 0);
		pending = new byte[pStream.length - bytesRead];
		System.arraycopy(pStream, bytesRead, pending, 0, pStream.length - bytesRead);
		return bytesRead;
	}

}
