package DordeNor;

import java.io.IOException;

/**
 * The replies to the statements of one query, in order; the first error ends them.
 */
final class MultiResult
	extends Result
{
	private final Result[] results;

	public MultiResult( final Result[] results )
	{
		super( results.length == 0 ? null : results[0].context, false );
		this.results = results;
	}

	/**
	 * Whether the query held no statement.
	 */
	public boolean isEmpty()
	{
		return this.results.length == 0;
	}

	@Override
	public boolean isError()
	{
		for (Result result : this.results)
		{
			if (result.isError())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void write() throws IOException
	{
		for (Result result : this.results)
		{
			result.write();
			if (result.isError())
			{
				break;
			}
		}
	}
}
