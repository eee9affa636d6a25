package DordeNor;

/**
 * How much of a request a provider supports.
 */
public enum SupportLevel {
	None,
	Partial,
	Complete
}
