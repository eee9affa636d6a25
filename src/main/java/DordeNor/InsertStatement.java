package DordeNor;

/**
 * INSERT INTO table [(columns)] VALUES (...) | query.
 */
public class InsertStatement extends BaseStatement {

	public InsertStatement(ApiContext context) {
		super(context);
		commandName = "INSERT";
	}

	public InsertStatement(ApiSession session, ApiContext context) throws Exception {
		super(session, context);
	}

	@Override
	public Object clone() {
		InsertStatement s = new InsertStatement((ApiContext) null);
		s.copyFrom(this);
		return s;
	}
}
