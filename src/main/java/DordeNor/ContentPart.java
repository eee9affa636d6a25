package DordeNor;

/**
 * A part of a message that writes its content to the output of its target.
 */
abstract class ContentPart
{
	protected final EnvelopeTarget target;

	protected ContentPart(EnvelopeTarget target)
	{
		this.target = target;
	}

	public abstract void writeContent();

	/**
	 * The length of the content, -1 when it is not known before it is written.
	 */
	public abstract long getLength();
}
