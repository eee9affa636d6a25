package DordeNor;

/**
 * A helper class for performing various reference and signed info digesting operations. 
 */
class ReferenceDigestProcessor extends DigestProcessor
{
	/**
	 * The references to digest.
	 */
	private XmlSignature signedInfo;

	/**
	 * The local reference to the digest buffer.
	 */
	private DigestBuffer digestBuffer = new DigestBuffer();

    /**
     * Creates a new processor.
     */
    public ReferenceDigestProcessor()
	{
		super(null, new Object());
    }

	/**
	 * Digest verification method.
	 * <p/>
	 * This method is capable of recalculating the digests for all the
	 * references and comparing their values with the digest values stored in
	 * the references.
	 *
	 * @throws  CodedException	A digest could not be verified.
	 */
	public void verifyDigests(XmlSignature info, boolean storeXml, boolean noVal)
	{
		// signedInfo must be set by this method or computeDigests before updateDigest or finish
		// run.
		signedInfo = info;

		// The buffer is reset so index i holds the stored digest of reference i.
		digestBuffer.reset();

		for (int i=0; i<  signedInfo.references.size(); i++)
		{
			SignatureReference ref = (SignatureReference)signedInfo.references.get(i);

			// Remember the digest before we delete the old digests value, this is the expected ref digest value
			digestBuffer.append(ref.getDigestValue());
			// Clear the old digest value before it is recalculated
			ref.setDigestValue("");

			ref.computeDigest(getDigestInstance(), true, storeXml, noVal);
		}

		// Progress reads 0 before and 100 after every reference is digested.
		setProgress(0, 0);
		digestAll();
		setProgress(100, 0);

		MessageFormatter compareFormatter = new MessageFormatter();

		for(int i=0; i< signedInfo.references.size(); i++)
		{
			SignatureReference ref = (SignatureReference)signedInfo.references.get(i);

			// Skipped references are neither digested nor compared.
			if (!ref.isSkipped())
			{
				compareFormatter.setPattern(digestBuffer.getDigest(i));

				if (!compareFormatter.contains(ref.getDigestValue()))
				{
					MessageFormatter messageFormatter = new MessageFormatter();

		            // When no element matches the URI, the error reports a missing element rather
		            // than a mismatch.
		            if (0 == countElements(ref.getUri()))
					{
						// The element is not found
						messageFormatter.setPattern("Cannot find XMLElement \"{1}\" with URI \"{0}\".");
						messageFormatter.setArgument("{0}", ref.getUri());
						messageFormatter.setArgument("{1}", ref.getXmlElement());
					}
					else
					{
						messageFormatter.setPattern("Failed to match digest value for the reference with URI \"{0}\": Expected \"{1}\" but was \"{2}\".");
						messageFormatter.setArgument("{0}", ref.getUri());
						messageFormatter.setArgument("{1}", compareFormatter.format());
						messageFormatter.setArgument("{2}", ref.getDigestValue());
					}

					log(formatMessage("Error matching digest {0} value:", i));
					log(messageFormatter.format());
		            // The first mismatching reference throws code 603, and later references are
		            // not checked.
		            throw new CodedException(603, messageFormatter.format());
				}
			}
		}
	}

	/**
	 * Digest calculation method.
	 * <p/>
	 * This method is capable of recalculating the digests for all the references.
	 *
	 * @throws  CodedException	A digest could not be calculated.
	 */
	public void computeDigests(XmlSignature info, boolean storeXml, boolean noVal)
	{
		signedInfo = info;

		// Calculate new digest values.
		for(int i=0; i< signedInfo.references.size(); i++)
		{
			SignatureReference ref = (SignatureReference) signedInfo.references.get(i);

			// remove the old ref digest value if any
			ref.setDigestValue("");

			// compute new ref digest value
			ref.computeDigest(getDigestInstance(), false, storeXml, noVal);
		}

		setProgress(0, 0);
		digestAll();
		setProgress(100, 0);

		MessageFormatter compareFormatter = new MessageFormatter();

		for (int i=0; i< signedInfo.references.size(); i++)
		{
			SignatureReference ref = (SignatureReference) signedInfo.references.get(i);

			// Any failure here throws the same code 603 used by verifyDigests.
			if (!ref.isSkipped())
			{
	            if (compareFormatter.contains(ref.getDigestValue()))
				{
					MessageFormatter messageFormatter = new MessageFormatter();
					messageFormatter.setPattern("Failed to calculate digest value: Cannot find XMLElement \"{1}\" with URI \"{0}\".");
					messageFormatter.setArgument("{0}", ref.getUri());
					messageFormatter.setArgument("{1}", ref.getXmlElement());

	                throw new CodedException(603, messageFormatter.format());
				}
			}
		}
	}

	/**
	 * Called each time a nodeset has been fully processed.
	 */
	@Override
	protected void updateDigest(int count, String target, String tagname, String namespace, String prefix)
	{
		// The target's byte count is added to the progress total.
		addProcessedBytes((long) CodecUtil.getBytes(target).length, 0);

		// Every reference that is not skipped receives the same node set text.
		for (int i=0; i< signedInfo.references.size(); i++)
		{
			SignatureReference ref = (SignatureReference) signedInfo.references.get(i);
			if (!ref.isSkipped())
			{
				// Calculate partial digest value.
				ref.updateDigest(target, false);
			}
		}
	}

	/**
	 * Called when processing is finished.
	 */
	@Override
	protected void finish()
	{
		// An empty update with true finalizes each digest before the base finish runs.
		for (int i=0; i< signedInfo.references.size(); i++)
		{
			SignatureReference ref = (SignatureReference) signedInfo.references.get(i);
			if (!ref.isSkipped())
			{
				// Finalize the digest value.
				ref.updateDigest("", true);
			}
		}

		super.finish();
	}
}
