package DordeNor;

import java.util.Base64;

/**
 * Encodes (mode 1) or decodes (mode 2) a block of data; format 2 is base64.
 */
public class DataEncoder {

	public static final int MODE_ENCODE = 1, MODE_DECODE = 2;
	public static final int FORMAT_BASE64 = 2;

	public int mode = MODE_ENCODE;

	private final Object lock;
	private int limit = Integer.MAX_VALUE;
	private byte[] input = new byte[0];
	private byte[] output = new byte[0];

	/**
	 * @param owner the component the encoder works for, or null
	 * @param lock the object synchronizing the encoder's work
	 */
	public DataEncoder(Object owner, Object lock) {
		this.lock = lock == null ? this : lock;
	}

	/**
	 * The largest input accepted, in bytes.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setInput(byte[] input) {
		this.input = input == null ? new byte[0] : input;
	}

	public byte[] getOutput() {
		return output;
	}

	/**
	 * Encodes or decodes the input in the format.
	 */
	public void encode(int format) throws ApplicationException {
		synchronized (lock) {
			if (input.length > limit) {
				throw new ApplicationException(301, "The input is larger than " + limit + " bytes.");
			}
			if (format != FORMAT_BASE64) {
				throw new ApplicationException(302, "The encoding format " + format + " is not supported.");
			}
			try {
				output = mode == MODE_DECODE ? Base64.getMimeDecoder().decode(input) : Base64.getEncoder().encode(input);
			} catch (IllegalArgumentException ex) {
				throw new ApplicationException(ex, 303, "The input is not valid base64.");
			}
		}
	}
}
