/*
 * A ParseNode subtype that declares no members of its own.
 */
package DordeNor;

class PlaceholderNode extends ParseNode {

}
