package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The options found on a command line, with their values.
 */
public class ParsedOptions {

	private final List<CliOption> found = new ArrayList<CliOption>();

	void add(CliOption option) {
		if (!found.contains(option)) {
			found.add(option);
		}
	}

	private CliOption get(String name) {
		for (CliOption option : found) {
			if (name.equals(option.getShortName()) || name.equals(option.getLongName())) {
				return option;
			}
		}
		return null;
	}

	public boolean hasOption(String name) {
		return get(name) != null;
	}

	/**
	 * The first value given to the option, or null when it was not given or has none.
	 */
	public String getOptionValue(String name) {
		CliOption option = get(name);
		return option == null || option.getValues().isEmpty() ? null : option.getValues().get(0);
	}
}
