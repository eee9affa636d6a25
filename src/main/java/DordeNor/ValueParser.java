/*
 * Static converters from configuration strings to int, long, boolean and a date string. Null input
 * yields 0, 0 or false, and other input is trimmed first. For the three number and boolean
 * converters, text that cannot be parsed raises ConfigException with the text in its message; for
 * dates the input comes back unchanged instead.
 */
package DordeNor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ValueParser
{
    /**
     * Converts string values to int
     */
    public static int parseInt(String value)
            throws ConfigException
    {
        if (value == null)
        {
            return 0;
        }
        else
        {
            try
            {
                // Trimming lets " 42 " parse as 42; text like "4.2" or a number beyond int range
                // is reported as ConfigException.
                return Integer.parseInt(value.trim());
            }
            catch (Exception ex)
            {
                throw new ConfigException("rsb:StrFormat",
                        "Error parsing integer value [" + value + "]");
            }
        }
    }

    /**
     * Converts string values to long
     */
    public static long parseLong(String value)
            throws ConfigException
    {
        if (value == null)
        {
            return 0;
        }
        else
        {
            try
            {
                // Same as parseInt but over the long range.
                return Long.parseLong(value.trim());
            }
            catch (Exception ex)
            {
                throw new ConfigException("rsb:StrFormat",
                        "Error parsing long value [" + value + "]");
            }
        }
    }

    /**
     * Converts string value to boolean.
     * <br/> "1", "yes" and "true" (any case) give <b>true</b>
     * <br/> "0", "no" and "false" (any case) give <b>false</b>
     */
    public static boolean parseBoolean(String value)
            throws ConfigException
    {
        if (value == null)
        {
            return false;
        }
        else
        {
            value = value.trim();
            // "1" is compared exactly and the words ignoring case, so " YES " is true after
            // trimming; anything else, such as "2", throws.
            if (value.equals("1") ||
                    value.toLowerCase().equals("yes") ||
                    value.toLowerCase().equals("true"))
            {
                return true;
            }
            else if (value.equals("0") ||
                    value.toLowerCase().equals("no") ||
                    value.toLowerCase().equals("false"))
            {
                return false;
            }
            else
            {
                throw new ConfigException("rsb:StrFormat",
                        "Error parsing boolean value [" + value + "]");
            }
        }
    }

    public static String normalizeDate(String d)
            throws ConfigException
    {
        if (d == null)
        {
            // Null is parsed as an empty string, which fails to parse and so returns "".
            d = "";
        }
        try
        {
            DateFormat formatter =
                    new SimpleDateFormat("EEE, DD MMM hh:mm:ss z");
            // Success returns Date.toString(), not the input's own format.
            return (formatter.parse(d)).toString();
        }
        catch (IllegalArgumentException e)
        {
            // Parse failures return the input unchanged.
            return d;
        }
        catch (ParseException e)
        {
            return d;
        }
    }
}
