/*
 * A package-private subclass of CompositeCodec that adds no members.
 */
package DordeNor;

class CompositeCodecImpl extends CompositeCodec {
}
