/*
 * Declares a writer's contract. Column values, flags, objects and boolean arrays are set by name,
 * and begin, commit, rollback and flush are separate steps; nothing here enforces an order among
 * them.
 */
package DordeNor;

public interface RecordWriter
{
  public void setFlag(String group, String column, boolean flag) throws Exception;

  public void setValue(String col, String value);
  public void addValue(String prefix, String key);

  public void putValue(String col, String value);

  public void setObject(String group, String column, Object value) throws Exception;

  public void flush() throws Exception;

  public void begin(String xmlns) throws Exception;
  public void commit() throws Exception;
  public void rollback() throws Exception;

  public void fillArray(String col, int count, boolean value[]);
}
