package DordeNor;

/**
 * The error a statement ended with.
 */
final class ErrorResult
	extends ErrorResponse
{
	public ErrorResult( final Session session, final ErrorInfo error )
	{
		super( session.getContext(), error );
	}
}
