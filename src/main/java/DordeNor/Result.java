package DordeNor;

/**
 * The reply to one SQL statement; when more statements of the same query follow, it tells the client so.
 */
abstract class Result
	extends CommandResult
{
	private final boolean partialResult;

	protected Result( final Context context, final boolean partialResult )
	{
		super( context );
		this.partialResult = partialResult;
	}

	/**
	 * Whether the reply is an error, which ends a query of several statements.
	 */
	public boolean isError()
	{
		return false;
	}

	@Override
	protected int getStatus()
	{
		return super.getStatus() | (this.partialResult ? SERVER_MORE_RESULTS_EXISTS : 0);
	}
}
