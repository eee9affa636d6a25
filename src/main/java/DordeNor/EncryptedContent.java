/*
 * Content part that encrypts its plain source for the target's recipients and algorithm only when
 * written, then writes the ciphertext to the target's output.
 */
package DordeNor;

final class EncryptedContent extends ContentPart {
	private ContentSource content;

	public EncryptedContent(final EnvelopeTarget destination,
			final ContentSource plainContent) {
		super(destination);
		this.content = plainContent;
	}

	@Override
	public void writeContent() throws RuntimeException {
		byte[] data = new byte[0];

		try {
			data = ContentEncryptor.encrypt(this.target.getRecipients(), this.content, false, this.target.getAlgorithm());
		} catch (Exception e) {
			// Checked failures are rethrown unchecked with the cause attached.
			throw new RuntimeException(ApplicationException
					.messageOf(e), e);
		}

		this.target.getOutput().write(data, 0, data.length);
	}

	@Override
	public long getLength() {
		// Returns -1 instead of a size; the ciphertext exists only once writeContent runs.
		return -1L;
	}
}
