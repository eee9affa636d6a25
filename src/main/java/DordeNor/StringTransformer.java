/*
 * Declares one operation that maps an input string to a resulting string.
 */
package DordeNor;

interface StringTransformer {
  String transform(String target);
}
