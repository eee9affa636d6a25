package DordeNor;

/**
 * A statement that only acts on the client's session and is answered with OK.
 */
public abstract class SessionStatement extends TableSource {

	protected SessionStatement(ApiContext context) {
		super(context);
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}
}
