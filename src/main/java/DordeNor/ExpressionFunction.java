package DordeNor;

public interface ExpressionFunction {


    Object invoke(Object[] args) throws Exception;
    Value evaluate(Value[] values) throws Exception;
    String getName();
    int getMinArgs();
    int getMaxArgs();
    int getType();
    boolean isNullable();
    boolean isVarArgs();

}
