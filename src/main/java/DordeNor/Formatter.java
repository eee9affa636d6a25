package DordeNor;

/**
 * A formatter of script values (<code>[item.attr | name(args)]</code>): it gets the values of
 * the attribute and the arguments and returns the new value. Its <code>rsb:info</code> text is
 * returned under any of the names below.
 */
public interface Formatter {

	String format(String[] values, String[] params) throws ServiceException;

	default String getDescription() {
		return getInfo();
	}

	default String getInfo() {
		return describe();
	}

	default String describe() {
		return getHelp();
	}

	default String getHelp() {
		return getMetadata();
	}

	default String getMetadata() {
		return getDocumentation();
	}

	default String getDocumentation() {
		return getDescriptor();
	}

	default String getDescriptor() {
		return getXmlInfo();
	}

	default String getXmlInfo() {
		return "";
	}
}
