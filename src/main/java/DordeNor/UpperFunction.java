/*
 * Implements an UPPER function that returns its single argument upper-cased, with a null argument
 * returned as null.
 */
package DordeNor;

public class UpperFunction extends ScalarFunction implements Formatter {
	
	@Override
	public String getMetadata() {
		return "<rsb:info title='UPPER ( character_expression )' desc='Returns the character expression with lowercase character data converted to uppercase.'><ns prefix=SqlString "
				+ "        name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The character expression.' required='true' /><output desc='The string in uppercase.'/></rsb:info>";
	}
	@Override
	public String evaluate(String[] args) throws ConfigException {
		if (args.length != 1) {
			throw ErrorFactory.create("upper", "You must set one parameter.", new Object[0]);
		}
		if(args[0] == null)
			return null;

		// String.toUpperCase() uses the default locale's case rules.
		return args[0].toUpperCase();
	}


}
