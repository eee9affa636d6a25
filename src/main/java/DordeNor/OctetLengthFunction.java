package DordeNor;

import java.nio.charset.StandardCharsets;

public class OctetLengthFunction extends FunctionBase
{
    public OctetLengthFunction()
	{
        super("OCTET_LENGTH",4,1,1);
    }
	@Override
	public Object evaluate(Object[] args) throws Exception
	{
        checkArguments(args);
        if (args[0] == null) return null;
        return Integer.valueOf(args[0] instanceof byte[] ? ((byte[])args[0]).length
             : TypeConverter.asString(args[0], "").getBytes(StandardCharsets.UTF_8).length);
    }
}
