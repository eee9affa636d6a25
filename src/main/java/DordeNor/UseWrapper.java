/*
 * Declares no members of its own, inheriting everything from AlgorithmIdentifier.
 */
package DordeNor;

class UseWrapper extends AlgorithmIdentifier {
}
