package DordeNor;

// MGF1 algorithm identifier with SHA-1 as its hash algorithm.
class RsaMgf1Params extends AlgorithmId
{
	HashAlgorithmId signatureParams = new HashAlgorithmId();

	public RsaMgf1Params()
	{
		algorithm.id = "1.2.840.113549.1.1.8";

		parameters = signatureParams;
		signatureParams.parameters.setPresent( false );
		signatureParams.algorithm.id = "1.3.14.3.2.26";
	}
}
