/*
 * Builds a datetime string from year, month, day, hour and minute arguments, with seconds always
 * set to zero. getMetadata returns the function's description markup, and evaluate parses the five
 * arguments and formats the result as yyyy-MM-dd HH:mm:ss through TimeMark.
 */
package DordeNor;

public class SmallDateTimeFunction extends ScalarFunction implements Formatter {
	@Override
	public String getMetadata() {
		return "<rsb:info title='SMALLDATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute)' desc='Returns the datetime value for the specified date and time.'><ns prefix=SqlDate "
				+ "        name=http://www.vendor.example/formatters/string /><input name='year' desc='The integer expression specifying the year.' req='true'/><input name='month' desc='The integer expression specifying the month.' req='true'/><input name='day' desc='The integer expression specifying the day.' req='true'/><input name='hour' desc='The integer expression specifying the hour.' req='true'/><input name='minute' desc='The integer expression specifying the minute.' req='true'/>"
				+ "<output desc='The datetime value for the specified date and time.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws ConfigException {
		// Any argument count other than five is rejected before parsing.
		int year = 0, month = 0, day = 0, hour = 0, minutes = 0;
		if (args.length != 5)
			throw ErrorFactory.create(CoreUtil.getTypeName(SmallDateTimeFunction.this), "You must set five parameters.", new Object[0]);
		try {
			// Integer.parseInt rejects decimals, surrounding spaces and null, and any such failure
			// is reported as an invalid value for that field. Range checking is left to TimeMark.
			year = Integer.parseInt(args[0]);
		} catch (Exception n) {
			throw ErrorFactory.create(CoreUtil.getTypeName(SmallDateTimeFunction.this), "Year is not a valid value.", new Object[0]);
		}

		try {
			month = Integer.parseInt(args[1]);
		} catch (Exception n) {
			throw ErrorFactory.create(CoreUtil.getTypeName(SmallDateTimeFunction.this), "Month is not a valid value.", new Object[0]);
		}

		try {
			day = Integer.parseInt(args[2]);
		} catch (Exception n) {
			throw ErrorFactory.create(CoreUtil.getTypeName(SmallDateTimeFunction.this), "Day is not a valid value.", new Object[0]);
		}

		try {
			hour = Integer.parseInt(args[3]);
		} catch (Exception n) {
			throw ErrorFactory.create(CoreUtil.getTypeName(SmallDateTimeFunction.this), "Hour is not a valid value.", new Object[0]);
		}

		try {
			minutes = Integer.parseInt(args[4]);
		} catch (Exception n) {
			throw ErrorFactory.create(CoreUtil.getTypeName(SmallDateTimeFunction.this), "Minutes is not a valid value.", new Object[0]);
		}
		
		// Seconds are passed as 0, so the formatted result always ends in ":00".
		TimeMark tm = new TimeMark(year, month, day, hour, minutes, 0);
		return tm.format("yyyy-MM-dd HH:mm:ss");
		
	}
	
}
