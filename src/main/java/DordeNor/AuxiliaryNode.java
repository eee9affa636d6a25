/*
 * Declares AuxiliaryNode as an AlgorithmIdentifier subtype that adds no members or behaviour.
 */
package DordeNor;

class AuxiliaryNode extends AlgorithmIdentifier {
}
