/*
 * Archive output that encrypts one stream with AES in counter mode and authenticates the
 * ciphertext with an HMAC. The constructor derives the keys from the password and writes the salt
 * and password verifier ahead of any data. write gathers input into 16-byte blocks, encrypting and
 * authenticating each full block before passing it on. finish or close then handles the last
 * partial block and appends 10 bytes of the MAC. Entry operations are not supported.
 */
package DordeNor;

import java.io.IOException;

class ZipAesOutputStream implements ArchiveOutput {
	ArchiveOutput output;
	byte[] encryptionKey;
	byte[] authKey;
	byte[] salt;
	byte[] passwordVerifier;
	AesCtrCipher cipher;
	HmacAuthenticator mac;
	/**
	 * Counts only the salt, verifier and 10-byte trailer; bytes passed through write are not
	 * added.
	 */
	int count;
	boolean finished;
	/**
	 * Holds a partial block between writes; bufferedCount is how many of its 16 bytes are filled.
	 */
	byte[] buffer;
	int bufferedCount;

	public static final int BLOCK_SIZE = 16;

	private void initialize(final int keySize, final byte[] password,
			final ZipAesKeyAdapter adapter) throws Exception {
		adapter.derive(password, new AesKeyStrength(keySize));

		this.salt = adapter.getSalt();
		this.encryptionKey = adapter.getEncryptionKey();
		this.authKey = adapter.getAuthenticationKey();
		this.passwordVerifier = adapter.getPasswordVerifier();

		try {
			this.cipher = new AesCtrCipher(this.encryptionKey);
			this.mac = new HmacAuthenticator(this.authKey);
			this.mac.reset();
		} catch (Exception e) {
			throw new IOException(ApplicationException
					.messageOf(e));
		}

	}

	public ZipAesOutputStream(final ArchiveOutput output, final int keySize,
			final byte[] password, final ZipAesKeyAdapter adapter) throws IOException {
		this.output = null;
		this.encryptionKey = null;
		this.authKey = null;
		this.salt = null;
		this.passwordVerifier = null;
		this.cipher = null;
		this.mac = null;
		this.count = 0;
		this.finished = false;
		this.buffer = new byte[16];
		this.bufferedCount = 0;

		this.output = output;

		try {
			this.initialize(keySize, password, adapter);
		} catch (Exception e) {
			throw new IOException(ApplicationException
					.messageOf(e));
		}

		// Salt and verifier precede all ciphertext in the output.
		output.write(this.salt, 0, this.salt.length);
		output.write(this.passwordVerifier, 0, this.passwordVerifier.length);
		this.count += this.salt.length + this.passwordVerifier.length;
	}

	public int getCount() {
		return this.count;
	}

	@Override
	public void setCompression(final boolean on) {
	}

	@Override
	public void write(final byte[] bytes, int offset, int length)
			throws IOException {
		if (this.finished) {
			throw new IOException("Zip AES output was already finished.");
		}

		try {
			// Tops up a partial block first. Example: with 10 bytes buffered and a 20-byte write,
			// 6 bytes complete the block, which is encrypted and written; the remaining 14 are
			// less than a block, so blockBytes is 0 and all 14 are buffered.
			if (this.bufferedCount > 0) {
				int needed = 16 - this.bufferedCount;
				if (length < needed) {
					needed = length;
				}

				System.arraycopy(bytes, offset, this.buffer,
						this.bufferedCount, needed);
				this.bufferedCount += needed;

				if (this.bufferedCount == 16) {
					this.cipher.apply(this.buffer);

					final byte[] outbuf = new byte[this.buffer.length];
					// Encryption runs first, so the MAC covers ciphertext.
					this.mac.update(this.buffer, 0, this.buffer.length,
							outbuf, 0);

					this.output.write(this.buffer, 0, 16);
					this.bufferedCount = 0;
				}

				offset += needed;
				length -= needed;
			}

			if (length > 0) {
				// Whole blocks are encrypted in a copy, leaving the caller's array unchanged; the
				// tail shorter than 16 bytes waits in buffer.
				final int remainder = length % 16;
				final int blockBytes = length - remainder;

				if (blockBytes > 0) {
					final byte[] clearBytes = Asn1Strings.copy(bytes,
							offset, blockBytes);
					this.cipher.apply(clearBytes);
					this.mac.update(clearBytes, 0, clearBytes.length,
							clearBytes, 0);
					this.output.write(clearBytes, 0, clearBytes.length);
				}

				System.arraycopy(bytes, offset + blockBytes, this.buffer, 0,
						length % 16);
				this.bufferedCount = length % 16;
			}
		} catch (Exception e) {
			throw new IOException(ApplicationException
					.messageOf(e));
		}
	}

	@Override
	public void write(final int b) throws IOException {
		final byte[] tmp = new byte[1];
		tmp[0] = (byte) b;
		this.write(tmp, 0, 1);
	}

	public ArchiveOutput finish() throws IOException {
		if (!this.finished) {
			this.finishEncryption();
		}

		return this.output;
	}

	private void finishEncryption() throws IOException {
		try {
			// The whole buffer is run through the cipher, but only bufferedCount bytes are
			// authenticated and written, so no padding reaches the output.
			if (this.bufferedCount > 0) {
				this.cipher.apply(this.buffer);
				this.mac.update(this.buffer, 0, this.bufferedCount, this.buffer, 0);
				this.output.write(this.buffer, 0, this.bufferedCount);
			}

			this.mac.doFinal(CodecUtil.EMPTY_BYTES, 0, 0);

			final byte[] digest = this.mac.getHash();

			// only the first 10 bytes of the authentication code are written
			this.output.write(digest, 0, 10);
			this.count += 10;
			this.finished = true;
		} catch (Exception e) {
			throw new IOException(ApplicationException
					.messageOf(e));
		}
	}

	@Override
	public void close() throws IOException {
		// finish is silent when repeated, but close throws if encryption was already finished by
		// finish or an earlier close.
		if (!this.finished) {
			this.finishEncryption();
			return;
		}

		throw new IOException("Zip AES output was already finished.");
	}

	@Override
	public void flush() throws IOException {
		// Forwards to the wrapped output only; a buffered partial block is not written until
		// finish or close.
		this.output.flush();
	}

	@Override
	public void putEntry(final String partName) throws IOException {
		throw new IOException("Not supported.");
	}

	@Override
	public boolean hasEntry(final String name) throws IOException {
		throw new IOException("Not supported.");
	}

	@Override
	public void closeEntry() throws IOException {
		throw new IOException("Not supported.");
	}

	@Override
	public boolean supportsEntries() {
		return false;
	}
}
