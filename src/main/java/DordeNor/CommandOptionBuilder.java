package DordeNor;

/**
 * Builds a command-line option step by step.
 */
public class CommandOptionBuilder {

	private String longName;
	private String argName;
	private String description;
	private int argCount = CliOption.NONE;
	private boolean optionalArg;

	public CommandOptionBuilder longName(String longName) {
		this.longName = longName;
		return this;
	}

	public CommandOptionBuilder withArgument() {
		this.argCount = 1;
		return this;
	}

	public CommandOptionBuilder argumentName(String argName) {
		this.argName = argName;
		return this;
	}

	public CommandOptionBuilder optionalArgument() {
		this.optionalArg = true;
		return this;
	}

	public CommandOptionBuilder description(String description) {
		this.description = description;
		return this;
	}

	public CliOption build() {
		return build(null);
	}

	public CliOption build(String shortName) {
		CliOption option = new CliOption(shortName, longName, argCount, description);
		if (argName != null) {
			option.setArgName(argName);
		}
		option.setOptionalArg(optionalArg);
		return option;
	}
}
