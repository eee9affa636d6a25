/*
 * Implements a SECOND function that returns the seconds part of its first argument converted to a
 * date-time, or null for a null argument.
 */
package DordeNor;

public class SecondFunction extends FunctionBase
{
   public SecondFunction()
   {
      super("SECOND", 4, 1, 1);
   }

   @Override
   public Object evaluate(Object[] p) throws Exception
   {
      checkArguments(p);

      if (isNull(p[0]))
         return null;

      return TypeConverter.toDateTime(p[0], new TextPattern()).getSecond();
   }
}
