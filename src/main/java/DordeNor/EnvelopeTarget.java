package DordeNor;

import java.util.Vector;

/**
 * Where the parts of an enveloped message go: its recipients' certificates, the content cipher (a name
 * or object identifier of {@link AlgorithmNames}) and the output.
 */
class EnvelopeTarget
{
	private final Vector recipients;
	private final String algorithm;
	private final ByteSink output;

	EnvelopeTarget(Vector recipients, String algorithm, ByteSink output)
	{
		this.recipients = recipients;
		this.algorithm = algorithm;
		this.output = output;
	}

	/**
	 * The recipients, as {@link Certificate2}s.
	 */
	public Vector getRecipients()
	{
		return recipients;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public ByteSink getOutput()
	{
		return output;
	}
}
