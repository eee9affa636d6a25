/*
 * XML-decodes an attribute value and ignores the option arguments; getHelp returns the markup
 * describing the formatter.
 */
package DordeNor;

public class XmlDecodeFunction extends FormatterBase implements Formatter {
	@Override
	public String format(final String value, final String[] options)
			throws ConfigException {
		// Null and empty input short-circuit to an empty string without calling the decoder.
		if (StringUtil.isNullOrEmpty(value)) {
			return "";
		}

		return StringUtil.xmlDecode(value);
	}

	@Override
	public String getHelp() {
		String help = "";
		help = "<rsb:info title = '[rss:attr | xmldecode()]' desc='Converts the attribute value to a XML decoded string.'>";
		help += "<ns prefix=String         ";
		help += "name=http://www.vendor.example/formatters/string /><output";
		help += " desc='The result of XML decoding.'/></rsb:info>";
		return help;
	}
}
