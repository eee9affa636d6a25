package DordeNor;

/**
 * The phase in which the values given to the columns of a statement are carried on and mixed.
 */
public enum PropagationPhase {
	ValuePropagation
}
