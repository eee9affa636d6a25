/*
 * Holds the buffers and key size for one block operation. build pads bufferB and bufferC to the
 * engine's block size and hands them to CryptoEngine.process in the requested direction. The
 * engine is created lazily from keyBits, so keyBits must be set before the first build or
 * getParams call.
 */
package DordeNor;

public class PaddedBlock {

	public byte[] prefix = null;
	public byte[] bufferB = null;
	public byte[] bufferC = null;
	public int keyBits;
	/**
	 * Null until getParams first creates it, after which changes to keyBits have no effect.
	 */
	public CryptoEngine params = null;
	
	public byte[] bufferD = null, bufferE = null;

	public CryptoEngine getParams() {
		if(this.params == null) {
			// Created lazily from the key size
			this.params = CryptoEngine.create(this.keyBits);
		}
		return this.params;
	}
	
	/**
	 * Replaces bufferB and bufferC with their padded forms and wraps any failure in
	 * CodedException.
	 */
	public byte[] build(boolean forEncryption) {
		try {
			final CryptoEngine E = this.getParams();
			final int blockSize = E.getBlockSize();
			bufferB = padTo(bufferB, blockSize);
			bufferC = padTo(bufferC, blockSize);
			return CryptoEngine.process(bufferB, bufferC, E, forEncryption, false);
		}
		catch(Exception ex) {
			throw new CodedException(ex);
		}
	}

	// Pads with leading zero bytes up to the size, or strips leading zero bytes down to it
    public static byte[] padTo(final byte[] buffer, final int size) {
		byte[] paddedBlock = buffer;
		
		if(paddedBlock != null && paddedBlock.length != size) {
			if(paddedBlock.length < size) {
				ByteBuilder bBuilder = new ByteBuilder();
				while(bBuilder.length() + paddedBlock.length < size)
					bBuilder.appendByte((byte)0);
				bBuilder.append(paddedBlock);
				paddedBlock = bBuilder.toByteArray();
			}
			else {
				while(paddedBlock.length > 0) {
					if(paddedBlock[0] == 0 && paddedBlock.length > size)
						paddedBlock = ByteUtil.dropFirst(paddedBlock);
					else
						break;
				}
			}
		}
		return paddedBlock;
	}

}
