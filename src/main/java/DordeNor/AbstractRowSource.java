package DordeNor;

public abstract class AbstractRowSource extends Condition
  implements Identifiable
{
  public abstract boolean hasNextPage();

  public abstract void close()
    throws Exception;

  protected void addChild(Condition condition)
  {
  }

  public abstract void accept(Visitor visitor)
    throws Exception;
}
