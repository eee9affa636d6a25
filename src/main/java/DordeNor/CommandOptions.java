package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The options a command line accepts, in the order they were added.
 */
public class CommandOptions {

	private final List<CliOption> options = new ArrayList<CliOption>();

	public CommandOptions add(CliOption option) {
		options.add(option);
		return this;
	}

	/**
	 * The option with this short or long name, or null.
	 */
	public CliOption find(String name) {
		for (CliOption option : options) {
			if (name.equals(option.getShortName()) || name.equals(option.getLongName())) {
				return option;
			}
		}
		return null;
	}

	public List<CliOption> getOptions() {
		return options;
	}
}
