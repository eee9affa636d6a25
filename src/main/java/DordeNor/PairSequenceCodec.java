package DordeNor;

/**
 * Base of the codecs of sequences of pairs, extended by {@link AuxiliaryFunction}.
 */
abstract class PairSequenceCodec {
}
