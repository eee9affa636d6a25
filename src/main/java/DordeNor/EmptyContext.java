package DordeNor;

/**
 * The context of a request a provider does not analyse: it supports none of it.
 */
public class EmptyContext implements RequestContext2 {

	private final ContextType type;

	public EmptyContext(ContextType type) {
		this.type = type;
	}

	@Override
	public ContextType getType() {
		return type;
	}

	@Override
	public ServiceRequest getRequest() {
		return null;
	}

	@Override
	public SupportLevel getSupportLevel() {
		return SupportLevel.None;
	}
}
