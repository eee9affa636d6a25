package DordeNor;

/**
 * <code>CASE [base] WHEN w1 THEN t1 ... [ELSE e] END</code>, called with the arguments
 * (base or null, w1, t1, ..., [e]). With a base, the first WHEN value equal to it gives its THEN value;
 * without one, the first WHEN that is true. No match gives the ELSE value, or null.
 */
class CaseFunction extends FunctionBase
{
	public CaseFunction()
	{
		this(false);
	}

	public CaseFunction(boolean serverSide)
	{
		super("CASE", -99, 3, -1, serverSide);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		checkArguments(args);
		Object base = args[0];
		int i = 1;
		for (; i + 1 < args.length; i += 2) {
			if (base == null ? Boolean.TRUE.equals(args[i]) : matches(base, args[i])) {
				return args[i + 1];
			}
		}
		return i < args.length ? args[i] : null;
	}

	/**
	 * The type of the result is the type of the first THEN value.
	 */
	@Override
	public ColumnBinding evaluate(ColumnBinding[] values) throws Exception
	{
		if (values != null && values.length > 2) {
			return super.evaluate(new ColumnBinding[] { values[2] });
		}
		return super.evaluate(values);
	}

	private static boolean matches(Object base, Object value) throws EngineException
	{
		if (value == null) {
			return false;
		}
		if (base instanceof Number && value instanceof Number) {
			return TypeConverter.asDouble(base, 0) == TypeConverter.asDouble(value, 0);
		}
		return TypeConverter.asString(base, "").equals(TypeConverter.asString(value, ""));
	}
}
