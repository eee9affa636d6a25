/*
 * Rounds a value to a precision, or truncates it when the optional third argument is non-zero, and
 * returns a double. The value's decimal digits are counted from its string form, and exponent
 * notation adjusts that count. The value is first rounded to that many digits, then rounded or
 * truncated to the requested precision, which may be negative. A null first argument returns null.
 */
package DordeNor;

import java.sql.Types;

public class RoundFunction extends FunctionBase {
	
	public RoundFunction() {
		super("ROUND", Types.DOUBLE, 1, 3);
	}
	
	@Override
	public Object evaluate(final Object[] params) throws Exception {
		checkArguments(params);
		
		if(isNull(params[0])) return null;

		double value = 0;
		int precision = 0;
		boolean truncate = false;		
		String val = converter.asString(params[0], (String) null);
		value = converter.asDouble(params[0], 0.0);
		// "1.25E-3" gives mantissa "1.25" with 2 digits, adjusted to 2 - (-3) = 5; "1.5E2" gives 1
		// - 2, clamped to 0.
		int decimalDigits = 0;
		int ePos = val.toUpperCase().indexOf('E');
		String mantissa = ePos > -1 ? val.substring(0, ePos) : val;
		int pos = mantissa.indexOf('.');
		if(pos > -1)
			decimalDigits = mantissa.substring(pos + 1).length();
		if(ePos > -1)
			decimalDigits = Math.max(0, decimalDigits - Integer.parseInt(val.substring(ePos + 1).trim()));
		
		if(params.length > 1)
			precision = converter.asInt(params[1], 0);
		
		if(params.length > 2) {
			if(converter.asInt(params[2], 0) != 0)
				truncate = true;
		}		

		// First round to necessary digits, then truncate if necessary
		value = roundToDigits(decimalDigits, value);
		
		// Now truncate or round to get the real digits required
		if(truncate)
			value = truncateToDigits(precision, value);
		else
			value = roundToDigits(precision, value);
		
		return value;
	}
	
	/**
	 * A negative digit count rounds to the left of the point: ROUND(1234.5, -2) gives 1234.5 / 100
	 * = 12.345, rounded to 12, times 100 = 1200.
	 */
	private double roundToDigits(int digits, double value) {
		if(digits == 0) {
			return roundHalfUp(value);
		}
		else if(digits > 0) {
			final double m = Math.pow(10, digits);
			return roundHalfUp(value * m) / m;
		}
		else {
			final double m = Math.pow(10, Math.abs(digits));
			return roundHalfUp(value / m) * m;
		}
	}
	
	private double roundHalfUp(final double value) {
		// Halves round away from zero, so -2.5 gives -3 and 2.5 gives 3.
		return (value < 0 ? -1 : 1) * Math.floor(Math.abs(value) + 0.5);
	}
	
	private double truncateToDigits(int digits, double value) {
		// Truncation works on the absolute value and then restores the sign, so it cuts toward
		// zero: -1.27 at 1 digit gives -1.2.
		int sign = value < 0 ? -1 : 1;
		value = Math.abs(value);
		if(digits == 0) {
			return sign * Math.floor(value);
		}
		else if(digits > 0) {
			final double m = Math.pow(10, digits);
			return sign * Math.floor(value * m) / m;
		}
		else {
			final double m = Math.pow(10, Math.abs(digits));
			return sign * Math.floor(value / m) * m;
		}		
	}
}
