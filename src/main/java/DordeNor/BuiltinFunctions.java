package DordeNor;

import java.util.Hashtable;

/**
 * The scalar SQL functions the engine computes itself, by name: the functions on FunctionBase and the
 * ones written as formatters (ScalarFunction), run through FormatterFunction.
 */
final class BuiltinFunctions {

	private BuiltinFunctions() {
	}

	public static Hashtable<String, ExpressionFunction> create() {
		Hashtable<String, ExpressionFunction> functions = new Hashtable<String, ExpressionFunction>();
		ExpressionFunction[] all = {
			new CharIndexFunction(), new CharLengthFunction(), new ConcatFunction(), new CotFunction(), new DateTruncFunction(),
			new DayOfYearFunction(), new IsDateFunction(), new JsonMinFunction(), new NegateFunction(),
			new OctetLengthFunction(), new RightFunction(), new RoundFunction(), new SecondFunction(), new SqrtFunction(),
			new StrToDateFunction(), new YearFunction(),
			new FormatterFunction(new DateFromPartsFunction2()), new FormatterFunction(new ExpFunction()),
			new FormatterFunction(new GetDateFunction()), new FormatterFunction(new LtrimFunction()),
			new FormatterFunction(new QuoteNameFunction()), new FormatterFunction(new SmallDateTimeFunction()),
			new FormatterFunction(new SubstringFunction()), new FormatterFunction(new UpperFunction())
		};
		for (ExpressionFunction function : all) {
			functions.put(function.getName(), function);
		}
		return functions;
	}
}
