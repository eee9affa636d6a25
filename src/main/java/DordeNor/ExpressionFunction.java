/*
 * Declares a callable expression function with argument bounds, type, aggregate and varargs flags.
 */
package DordeNor;

public interface ExpressionFunction {


    Object invoke(Object[] args) throws Exception;
    ColumnBinding evaluate(ColumnBinding[] values) throws Exception;
    String getName();
    int getMinArgs();
    int getMaxArgs();
    int getType();
    boolean isAggregate();
    boolean isVarArgs();

}
