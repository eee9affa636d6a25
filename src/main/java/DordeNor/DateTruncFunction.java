/*
 * Truncates a date value down to the start of a named unit, from millennium to second, and returns
 * a new TextPattern. evaluate checks the unit name, reads an optional week-start day and converts
 * the date argument. It then picks a case by looking up the lowercased unit in PART_CODES, which
 * the static block fills once when the class loads.
 */
package DordeNor;

import java.util.Hashtable;

public class DateTruncFunction extends FunctionBase {
  private static final int MILLENNIUM = 0;
  private static final int CENTURY = 1;
  private static final int DECADE = 2;
  private static final int YEAR = 3;
  private static final int QUARTER = 4;
  private static final int MONTH = 5;
  private static final int WEEK = 6;
  private static final int DAY_OF_YEAR = 7;
  private static final int HOUR = 8;
  private static final int MINUTE = 9;
  private static final int SECOND = 10;
  /**
   * Maps lowercase unit names to the codes above; several names can share a code, as weekday and
   * day share DAY_OF_YEAR.
   */
  private static Hashtable PART_CODES;

  public DateTruncFunction() {
    super("DATE_TRUNC2", 93, 2, 3);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    checkArguments(args);
    // The unit is checked before the date, so an empty unit throws even when the date is null,
    // while an unknown non-empty unit with a null date returns null at the next check.
    if (isNull(args[0]) || converter.toText(args[0], (String)null).length() <= 0) {
      throw Messages.create("Function", Messages.localize("The date part cannot be null."), new Object[0]);
    }

    if (isNull(args[1])) {
      return null;
    }

    int start = 0;
    // An unrecognised day name leaves start at 0, the same as sunday.
    if (args.length > 2 && !isNull(args[2])) {
      String opt = converter.toText(args[2], (String)null);
      if (StringUtil.equalsIgnoreCase(opt, "sunday"))
        start = 0;
      else if (StringUtil.equalsIgnoreCase(opt, "monday"))
        start = 1;
      else if (StringUtil.equalsIgnoreCase(opt, "tuesday"))
        start = 2;
      else if (StringUtil.equalsIgnoreCase(opt, "wednesday"))
        start = 3;
      else if (StringUtil.equalsIgnoreCase(opt, "thursday"))
        start = 4;
      else if (StringUtil.equalsIgnoreCase(opt, "friday"))
        start = 5;
      else if (StringUtil.equalsIgnoreCase(opt, "saturday"))
        start = 6;
    }

    TextPattern date = converter.toDate(args[1], (TextPattern)null);

    int datePartCode = -1;
    String datePart = converter.toText(args[0], (String)null).toLowerCase();
    if (PART_CODES.containsKey(datePart)) {
      datePartCode = (Integer)PART_CODES.get(datePart.toLowerCase());
    }

    // A unit missing from PART_CODES keeps -1 and reaches the default case.
    switch (datePartCode) {
      case MILLENNIUM:
        {
          // Integer division drops the lower digits: 1987 gives 1000 here, 1900 for CENTURY and
          // 1980 for DECADE, and a negative year truncates toward zero.
          int milYear = 1000 * (date.getYear() / 1000);
          return new TextPattern(milYear, 1, 1);
        }
      case CENTURY:
        {
          int centYear = 100 * (date.getYear() / 100);
          return new TextPattern(centYear, 1, 1);
        }
      case DECADE:
        {
          int decaYear = 10 * (date.getYear() / 10);
          return new TextPattern(decaYear, 1, 1);
        }
      case YEAR:
        {
          return new TextPattern(date.getYear(), 1, 1);
        }
      case QUARTER:
        {
          // Months 1-3 give 0, months 4-6 give 1 and so on, so August (8) gives quarter 2 and the
          // result falls on month 7.
          int quarter = (date.getMonth() - 1) / 3;
          return new TextPattern(date.getYear(), quarter * 3 + 1, 1);
        }
      case MONTH:
        {
          return new TextPattern(date.getYear(), date.getMonth(), 1);
        }
      case WEEK:
        {
          // Steps back dec days to the week start: with wd 3 and start 1, dec is 2; with wd 0 and
          // start 1, dec is 0 - 1 + 7 = 6; when wd equals start, dec is 0.
          int wd = date.getDayOfWeek() - 1;
          int dec = 0;
          if (wd > start) dec = wd - start;
          else if (wd < start) dec = wd - start + 7;
          TextPattern fweek = new TextPattern(date.getYear(), date.getMonth(), date.getDay());
          fweek = fweek.addDays(- dec);
          return fweek;
        }
      case DAY_OF_YEAR:  // same as WEEKDAY and DAY
        {
          // Built from year, month and day only, so no time fields are carried over; HOUR and the
          // cases below keep progressively more of them.
          return new TextPattern(date.getYear(), date.getMonth(), date.getDay());
        }
      case HOUR:
        {
          return new TextPattern(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), 0, 0);
        }
      case MINUTE:
        {
          return new TextPattern(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), 0);
        }
      case SECOND:
        {
          return new TextPattern(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond());
        }
      default:
        throw Messages.create("Function", Messages.localize("Invalid date-part string."), new Object[0]);
    }
  }

  static {
    (PART_CODES = new Hashtable()).put("millennium", MILLENNIUM);
    PART_CODES.put("century", CENTURY);
    PART_CODES.put("decade", DECADE);
    PART_CODES.put("year", YEAR);
    PART_CODES.put("quarter", QUARTER);
    PART_CODES.put("month", MONTH);
    PART_CODES.put("week", WEEK);
    PART_CODES.put("dayofyear", DAY_OF_YEAR);
    PART_CODES.put("weekday", DAY_OF_YEAR);
    PART_CODES.put("day", DAY_OF_YEAR);
    PART_CODES.put("hour", HOUR);
    PART_CODES.put("minute", MINUTE);
    PART_CODES.put("second", SECOND);
  }
}
