/*
 * Expression base class that ignores added children and leaves visitor dispatch to subclasses.
 */
package DordeNor;

public abstract class AbstractRowSource extends Expression
  implements Identifiable
{
  protected void addChild(Expression condition)
  {
  }

  public abstract void accept(Visitor visitor)
    throws Exception;
}
