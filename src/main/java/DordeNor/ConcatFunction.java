package DordeNor;

public class ConcatFunction extends FunctionBase
{
    public ConcatFunction()
	{
        super("CONCAT",12,1,-1);
    }
	@Override
	public Object evaluate(Object[] args) throws Exception
	{
        checkArguments(args);
        StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            if (arg == null) return null;
            text.append(TypeConverter.asString(arg, ""));
        }
        return text.toString();
    }
}
