/*
 * Declares a named, typed value slot whose get and set may throw ApplicationException.
 */
package DordeNor;

public interface ValueHolder {
  void setValue(Object value) throws ApplicationException;

  Object getValue() throws ApplicationException;

  String getName();

  int getType();

}
