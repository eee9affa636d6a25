package DordeNor;

/**
 * A class a connector holds: its name, package and title, and what kind of class it is to scripts
 * (see the KIND constants; 0 until {@link ConnectorReader} has read it).
 */
public class OperationSpec {

	public static final int KIND_OPERATION = 1;
	public static final int KIND_FORMATTER = 2;
	public static final int KIND_ROW_FUNCTION = 3;
	public static final int KIND_TEXT_FORMATTER = 4;

	private final String className;
	private int formatType = 0;

	public OperationSpec(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * The package of the class.
	 */
	public String getNamespace() {
		int dot = className.lastIndexOf('.');
		return dot < 0 ? "" : className.substring(0, dot);
	}

	/**
	 * The name of the class without its package.
	 */
	public String getTitle() {
		return className.substring(className.lastIndexOf('.') + 1);
	}

	public int getFormatType() {
		return formatType;
	}

	public void setFormatType(int formatType) {
		this.formatType = formatType;
	}
}
