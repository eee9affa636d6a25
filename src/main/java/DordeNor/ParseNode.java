package DordeNor;

/**
 * A node of a parse tree.
 */
class ParseNode
{
}
