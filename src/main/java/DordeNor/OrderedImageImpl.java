package DordeNor;

/**
 * A schema script as the metadata reads it: its parsed nodes (each keyword with its element) and the
 * description of its <code>info</code> block.
 */
public class OrderedImageImpl {

	/**
	 * The description of the script.
	 */
	public static class Header {

		private final OperationInfo info;

		Header(OperationInfo info) {
			this.info = info;
		}

		public OperationInfo getOperationInfo() {
			return info;
		}
	}

	public final Header header;
	public final OperationNode root;

	public OrderedImageImpl(OperationNode root, OperationInfo info) {
		this.root = root;
		this.header = new Header(info);
	}
}
