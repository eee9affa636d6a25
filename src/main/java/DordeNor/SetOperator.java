/*
 * Lists the set operations that can combine two query results.
 */
package DordeNor;

public enum SetOperator {
    UNION,
    UNION_ALL,
    EXCEPT,
    INTERSECT
}
