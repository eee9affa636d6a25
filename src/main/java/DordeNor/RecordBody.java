package DordeNor;

/**
 * EncapsulatedContentInfo ::= SEQUENCE { eContentType OBJECT IDENTIFIER, eContent [0] EXPLICIT OCTET STRING
 * OPTIONAL }, the content a SignedData signs; data unless set otherwise, without the content when detached.
 */
class RecordBody extends ContentInfo
{
	public RecordBody()
	{
		contentType.oid = DATA;
	}

	public RecordBody(EncodingOptions options)
	{
		this();
		content.setPresent(!options.detached);
	}
}
