package DordeNor;

/**
 * The Class DayOfYearFunction.
 */
public class DayOfYearFunction extends FunctionBase {
	
	/**
	 * Instantiates a new day of year function.
	 */
	public DayOfYearFunction() {
		super("DAYOFYEAR", 4, 1, 1);
	}
	
	@Override
	public Object evaluate(Object[] args) throws Exception {
		checkArguments(args);
		
		// A null argument returns null before any date conversion is tried.
		if (isNull(args[0]))
			return null;
		
		return converter.toDate(args[0], new TextPattern()).getDayOfYear();
	}
}
