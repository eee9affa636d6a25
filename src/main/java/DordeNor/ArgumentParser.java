package DordeNor;

/**
 * Reads a command line against a set of options: "-x value", "--name value" and "--name=value".
 * An option with an optional argument takes the next word only when it is not an option.
 */
public class ArgumentParser {

	public ParsedOptions parse(CommandOptions options, String[] args) throws ConfigException {
		ParsedOptions parsed = new ParsedOptions();
		for (CliOption option : options.getOptions()) {
			option.clearValues();
		}
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			String name;
			String value = null;
			if (arg.startsWith("--") && arg.length() > 2) {
				name = arg.substring(2);
				int eq = name.indexOf('=');
				if (eq >= 0) {
					value = name.substring(eq + 1);
					name = name.substring(0, eq);
				}
			} else if (arg.startsWith("-") && arg.length() > 1) {
				name = arg.substring(1);
			} else {
				throw new ConfigException("ArgumentParser", Messages.format("Unexpected argument: {0}", arg));
			}
			CliOption option = options.find(name);
			if (option == null) {
				throw new ConfigException("ArgumentParser", Messages.format("Unrecognized option: {0}", arg));
			}
			if (option.hasArgs()) {
				if (value == null && i + 1 < args.length
						&& !(option.hasOptionalArgValue() && args[i + 1].startsWith("-"))) {
					value = args[++i];
				}
				if (value == null && !option.hasOptionalArgValue()) {
					throw new ConfigException("ArgumentParser", Messages.format("Missing argument for option: {0}", option.getName()));
				}
				if (value != null) {
					option.addValue(value);
				}
			} else if (value != null) {
				throw new ConfigException("ArgumentParser", Messages.format("Option {0} takes no argument.", option.getName()));
			}
			parsed.add(option);
		}
		return parsed;
	}
}
