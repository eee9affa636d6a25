/*
 * Declares AuxiliaryFunction as a PairSequenceCodec subtype that adds no members or behaviour.
 */
package DordeNor;

class AuxiliaryFunction extends PairSequenceCodec {
}
