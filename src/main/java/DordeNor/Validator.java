package DordeNor;

/**
 * Checks a statement before a server runs it for a client. A strict check refuses parameter markers
 * (?) that no value is given for: a query a MySQL client sends as text carries none.
 */
final class Validator
{
	private final boolean strict;

	/**
	 * @param dialect
	 * 			The dialect the statement was parsed in, or null: markers are found in the parsed statement.
	 * @param strict
	 * 			Whether parameter markers without values are refused.
	 */
	public Validator( final ApiContext dialect, final boolean strict )
	{
		this.strict = strict;
	}

	/**
	 * @param statement
	 * 			The statement.
	 * @param values
	 * 			The values given for its parameter markers, in order, or null.
	 */
	public void validate( final TableSource statement, final ParameterList values ) throws ConfigException
	{
		if (!this.strict || statement == null || statement.getFields() == null)
		{
			return;
		}
		int markers = 0;
		for (ExpressionWrapper field : statement.getFields())
		{
			if (field.isParameter() && "?".equals( field.getName() ))
			{
				markers++;
			}
		}
		if (markers > (values == null ? 0 : values.size()))
		{
			throw new ConfigException( "Validator", Messages.format(
				"The statement has {0} parameter markers (?) without values; a query sent as text cannot give them.",
				Integer.valueOf( markers ) ) );
		}
	}
}
