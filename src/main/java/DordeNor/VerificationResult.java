package DordeNor;

/**
 * What the verification of a signer found: the digest of the content and its algorithm, the signature
 * algorithm, the signed attributes read and the signer's certificate.
 */
class VerificationResult
{
	public String digestName = "";
	public byte[] digest = null;
	public String encryptionAlgorithm = "";
	public String smimeCapabilities = "";
	public String signingTime = "";
	public Certificate2 signerCert = null;
}
