package DordeNor;

class UseWrapper extends AlgorithmIdentifierElement {
}
