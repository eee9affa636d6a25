package DordeNor;

/**
 * A warning of the list a connection collects; a cleared warning is no longer reported.
 */
public class WarningLink extends WarningNode {

	private String message;

	public WarningLink(String message) {
		this.message = message;
	}

	/**
	 * The text of the warning, or null once cleared.
	 */
	public String getWarning() {
		return message;
	}

	public void clear() {
		message = null;
	}
}
