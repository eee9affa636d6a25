package DordeNor;

/**
 * A node of the tree a filter expression is converted into (see {@link ExpressionConverter}).
 */
abstract class FilterNode {
}
