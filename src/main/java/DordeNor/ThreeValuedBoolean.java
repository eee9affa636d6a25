/*
 * Three-valued boolean with shared TRUE, FALSE and UNKNOWN instances, where UNKNOWN holds no value
 * and prints as the NULL_VALUE text. In or, a TRUE operand decides the result, and in and, a FALSE
 * operand does. So or(FALSE, UNKNOWN) is UNKNOWN, while and(FALSE, UNKNOWN) is FALSE.
 */
package DordeNor;

public class ThreeValuedBoolean extends StringableValue
{
	public static ThreeValuedBoolean TRUE = new ThreeValuedBoolean(true);
	public static ThreeValuedBoolean FALSE = new ThreeValuedBoolean(false);
	public static ThreeValuedBoolean UNKNOWN = new ThreeValuedBoolean();
	
	public static ThreeValuedBoolean or(ResultValue a, ResultValue b)
	{
		if (a.equals(TRUE) || b.equals(TRUE))
			return TRUE;
		
		if (a.equals(FALSE) && b.equals(FALSE))
			return FALSE;
		
		return UNKNOWN;
	}

	public static ThreeValuedBoolean and(ResultValue a, ResultValue b)
	{
		if (a.equals(TRUE) && b.equals(TRUE))
			return TRUE;
		
		if (a.equals(FALSE) || b.equals(FALSE))
			return FALSE;
		
		return UNKNOWN;
	}

	public static ThreeValuedBoolean equalTo(ResultValue a, ResultValue b)
	{
		// UNKNOWN compared with anything, itself included, gives UNKNOWN rather than TRUE.
		if (a.equals(UNKNOWN) || b.equals(UNKNOWN))
			return UNKNOWN;
		
		if (a.equals(b))
			return TRUE;
		
		return FALSE;
	}

	private ThreeValuedBoolean()
	{
		super(null, null);
	}

	private ThreeValuedBoolean(Boolean value)
	{
		super(value, value == null ? StringableValue.NULL_VALUE.toString() : value ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public String toString()
	{
		return getValue() == null ? StringableValue.NULL_VALUE.toString() : super.toString();
	}
	
	@Override
	public ResultValue copy() throws Exception
	{
		Object value = getValue();
		
		if (value == null)
			return new ThreeValuedBoolean();

		return new ThreeValuedBoolean((Boolean)value);
	}
	
	@Override
	public int hashCode()
	{
		Object value = getValue();
		
		// Hashes are fixed per state: -Integer.MAX_VALUE for unknown, Integer.MAX_VALUE for true
		// and 0 for false.
		if (value == null)
			return -Integer.MAX_VALUE;
		
		return ((Boolean)value) ? Integer.MAX_VALUE : 0;
	}
}
