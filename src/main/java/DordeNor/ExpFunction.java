/*
 * Scalar EXP function: parses its single argument as a double and returns e raised to it as a
 * string, built with Math.pow(Math.E, x).
 */
package DordeNor;

public class ExpFunction extends ScalarFunction implements Formatter {
	
	@Override
	public String getDocumentation() {
		return "<rsb:info title='EXP ( float_expression )' desc='Returns the exponential value of the specified float expression. For example, EXP(LOG(20)) is 20.'>" +
			   "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
			   "<input name='float_expression' desc='The float expression.' req=true />" +
			   "<output desc='The exponent of the float expression.' xs:type='float''/>" +
		   "</rsb:info>";
	}
	
	@Override
	public String evaluate(String[] args) throws ConfigException {
		if (args.length != 1) {
			throw Messages.create("EXP", "You must set one parameter.");
		}
		
		double[] d = new double[1];
		// If reportInvalid returns without throwing, d[0] stays 0.0 and the result is "1.0".
		if (!NumberParser.tryParse(args[0], d)) {
			NumberParser.reportInvalid("EXP", args[0]);
		}
		
		// Example: "1" gives "2.718281828459045" and "0" gives "1.0".
		return "" + Math.pow(Math.E, d[0]);
	}
}
