package DordeNor;

// MGF1 algorithm identifier with SHA-1 as its hash algorithm.
class RsaMgf1Params extends AlgorithmIdentifier
{
	AlgorithmIdentifier signatureParams = new AlgorithmIdentifier();

	public RsaMgf1Params()
	{
		id.oid = "1.2.840.113549.1.1.8";

		params = signatureParams;
		// The SHA-1 identifier is encoded without its parameters field.
		signatureParams.params.setPresent( false );
		signatureParams.id.oid = "1.3.14.3.2.26";
	}
}
