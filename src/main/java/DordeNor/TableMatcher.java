/*
 * Decides whether two table sources match; a single method, no state.
 */
package DordeNor;

interface TableMatcher
{
    boolean matches(
        SqlSource table1,
        SqlSource table2);

}
