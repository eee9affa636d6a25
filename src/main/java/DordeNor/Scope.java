package DordeNor;

/**
 * The part of a query (a subquery, a join) a node of an expression belongs to.
 */
interface Scope {
}
