package DordeNor;

/**
 * Prints the usage of a command and its options.
 */
public class HelpPrinter {

	public void printHelp(String command, CommandOptions options) {
		System.out.println("usage: " + command);
		int width = 0;
		String[] heads = new String[options.getOptions().size()];
		for (int i = 0; i < heads.length; i++) {
			CliOption option = options.getOptions().get(i);
			StringBuilder head = new StringBuilder(" ");
			head.append(option.getShortName() == null ? "   " : "-" + option.getShortName() + ",");
			if (option.hasLongName()) {
				head.append("--").append(option.getLongName());
			}
			if (option.hasArgs() && option.hasArgName()) {
				head.append(option.hasOptionalArgValue() ? " [<" + option.getArgName() + ">]" : " <" + option.getArgName() + ">");
			}
			heads[i] = head.toString();
			width = Math.max(width, heads[i].length());
		}
		for (int i = 0; i < heads.length; i++) {
			StringBuilder line = new StringBuilder(heads[i]);
			while (line.length() < width + 3) {
				line.append(' ');
			}
			System.out.println(line.append(options.getOptions().get(i).getDescription()));
		}
	}
}
