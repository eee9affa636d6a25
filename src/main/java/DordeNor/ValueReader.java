package DordeNor;

/**
 * Reads the text values of one column of a result as the type a caller asks for.
 * A type of -99 asks for the column's own type.
 */
public abstract class ValueReader {

	/** The type code that asks for the value in the column's own type. */
	public static final int RAW = -99;

	protected ColumnDescriptor column;
	/** Parses text to typed values. */
	protected ValueFormatter parser;
	/** Writes typed values back as text. */
	protected ValueFormatter formatter;

	/**
	 * The parser the connection uses for values, or the default one.
	 */
	protected static ValueFormatter parserFor(ExecutionContext context) {
		ValueFormatter parser = context == null ? null : context.getHeader();
		return parser == null ? ValueFormatter.DEFAULT : parser;
	}

	/**
	 * The formatter the connection writes values with, or the default one.
	 */
	protected static ValueFormatter formatterFor(ExecutionContext context) {
		ValueFormatter formatter = context == null ? null : context.getFooter();
		return formatter == null ? ValueFormatter.DEFAULT : formatter;
	}

	protected void initialize(ColumnDescriptor column, ValueFormatter parser, ValueFormatter formatter) {
		this.column = column;
		this.parser = parser;
		this.formatter = formatter;
	}

	/**
	 * The value of the text as the type asked for (a java.sql.Types code), scale for decimals.
	 */
	public Object read(String value, int type, int scale) throws ServiceException {
		if (value == null) {
			return null;
		}
		if (type == RAW) {
			type = column == null ? java.sql.Types.VARCHAR : column.getDataType();
		}
		return convertValue(value, type, scale);
	}

	public abstract Object convertValue(String value, int type, int scale) throws ServiceException;
}
