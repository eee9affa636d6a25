/*
 * Tests whether two expressions fit together, and combines them into one.
 */
package DordeNor;

interface PairOperator {
    boolean test(Expression left, Expression right);

    Expression combine(Expression left, Expression right);
}
