package DordeNor;

/**
 * Base of the nodes of the parsed trees; a node can be copied with <code>clone()</code>.
 */
public class BaseTreeNode implements Cloneable
{
}
