package DordeNor;

/**
 * Base of the SQL functions the engine computes itself. A function has a name, the java.sql.Types code
 * of its result (-99 when the result has the type of its first argument), the least and the most
 * arguments it takes (-1: no limit) and whether it is an aggregate, which the engine computes over
 * the rows of a group and reads back as a column.
 */
public abstract class FunctionBase implements ExpressionFunction {

	/**
	 * The type code of a result whose type is the type of the first argument.
	 */
	public static final int ARGUMENT_TYPE = -99;

	protected static final TypeConverter converter = new TypeConverter();

	private final String name;
	private final int type;
	private final int minArgs;
	private final int maxArgs;
	private final boolean aggregate;

	public FunctionBase(String name, int type, int minArgs, int maxArgs) {
		this(name, type, minArgs, maxArgs, false);
	}

	public FunctionBase(String name, int type, int minArgs, int maxArgs, boolean aggregate) {
		this.name = name;
		this.type = type;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.aggregate = aggregate;
	}

	/**
	 * An aggregate of one argument, or of none (as COUNT(*)).
	 */
	public FunctionBase(String name, int type, boolean aggregate) {
		this(name, type, 0, 1, aggregate);
	}

	/**
	 * Computes the function of the argument values.
	 */
	public abstract Object evaluate(Object[] args) throws Exception;

	@Override
	public Object invoke(Object[] args) throws Exception {
		return evaluate(args == null ? new Object[0] : args);
	}

	/**
	 * The binding of the result: a column named after the function, of its type.
	 */
	@Override
	public ColumnBinding evaluate(ColumnBinding[] values) throws Exception {
		int resultType = this.type;
		int size = 0;
		if (resultType == ARGUMENT_TYPE && values != null && values.length > 0 && values[0] != null) {
			ColumnDescriptor column = values[0].getColumn();
			if (column != null) {
				resultType = column.getDataType();
				size = column.getSize();
			} else if (values[0].getType() != null) {
				resultType = values[0].getType().getSqlType();
			}
		}
		if (resultType == ARGUMENT_TYPE) {
			resultType = java.sql.Types.VARCHAR;
		}
		if (size <= 0) {
			size = resultType == java.sql.Types.VARCHAR ? 2000 : 0;
		}
		return new ColumnInfo(new ColumnDescriptor(this.name, resultType, size), null);
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getMinArgs() {
		return this.minArgs;
	}

	@Override
	public int getMaxArgs() {
		return this.maxArgs;
	}

	@Override
	public int getType() {
		return this.type;
	}

	/**
	 * Whether the function is an aggregate, or computed by the data source: its value is read from the row.
	 */
	@Override
	public boolean isAggregate() {
		return this.aggregate;
	}

	@Override
	public boolean isVarArgs() {
		return this.minArgs != this.maxArgs;
	}

	/**
	 * Fails when the number of arguments is outside what the function takes.
	 */
	protected void checkArguments(Object[] args) throws ConfigException {
		int count = args == null ? 0 : args.length;
		if (this.maxArgs != -1 && count > this.maxArgs) {
			throw Messages.create("Function", "Function '{0}' accepts at most {1} arguments", new Object[] { this.name, Integer.valueOf(this.maxArgs) });
		}
		if (count < this.minArgs) {
			throw Messages.create("Function", "Function '{0}' accepts at least {1} arguments", new Object[] { this.name, Integer.valueOf(this.minArgs) });
		}
	}

	protected boolean isNull(Object value) {
		return value == null;
	}
}
