package DordeNor;

/**
 * A statement answered with an empty result set.
 */
public abstract class EmptyStatement extends TableSource {

	protected EmptyStatement(ApiContext context) {
		super(context);
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.setContext(this);
	}
}
