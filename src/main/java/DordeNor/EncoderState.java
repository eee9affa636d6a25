package DordeNor;

/**
 * Name ::= RDNSequence, a SEQUENCE OF RelativeDistinguishedName ({@link SequenceEncoder}).
 */
class EncoderState extends AsnCollection
{
	public EncoderState()
	{
		tag = 0x30;
	}

	@Override
	protected AsnElement newElement()
	{
		return new SequenceEncoder();
	}
}
