package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility for controlling the number of retries and retry wait time for a given API call.
 * It will re-open the delegate if the operation to activate or establish an access is failed
 * and automatically re-retrieve access authorization.
 */
public class RetryingCall implements ResultSupplier {

    /**
     * Milliseconds passed to Thread.sleep. The wait doubles after each failure whose retry-after
     * is negative.
     */
    public static final int DEFAULT_RETRY_WAIT = 2000;
    public static final int DEFAULT_MAX_RETRIES = 4;
    /**
     * Allows at most one reauthentication per instance. recoveries is never reset, even after a
     * success.
     */
    public static final int RECOVERY_LIMIT = 1;

    private Connection3 context;
	private int attempts;
	private int waitTime;
    private int maxAttempts;
    private int recoveries;
	private ResultSupplier delegate;
	private List<HttpStatusException> failures;


	/**
	 * Constructor.
	 */
	public RetryingCall(Connection3 context, ResultSupplier delegate) {
		// The wait time and attempt limit are read once here, and the wait is re-read after each
		// success.
		this.context = context;
		this.delegate = delegate;
		this.failures = new ArrayList<HttpStatusException>();
        this.attempts = 0;
		this.waitTime = RetryingCall.getRetryWaitTime(context);
		this.maxAttempts = RetryingCall.getMaxRetries(context);
        this.recoveries = 0;
	}

	/**
	 * Opens the delegate, retrying on retryable errors.
	 */
	@Override
	public void open() throws Exception
	{
		boolean succeeded = false;
		// Only HTTP failures count toward attempts; reauthentication is bounded by RECOVERY_LIMIT
		// instead. attempts is reset only on success, so after exhaustion a later call skips the
		// delegate and rethrows the last stored error. With the defaults, the sleeps are 2000,
		// 4000, 8000 and 16000 ms, including one after the final failure.
		while (!isExhausted()) {
			HttpStatusException httpError = null;
			try {
				delegate.open();
				succeeded = true;
				attempts = 0;
				waitTime = RetryingCall.getRetryWaitTime(this.context);

				// if we succeeded - break the while loop
				break;
			} catch (ReauthenticationRequiredException authError) {
                if (recoveries >= RECOVERY_LIMIT) {
                    throw new ConfigException("CoreException", authError.getMessage(), authError);
                }

                // try to re-authenticate and to reopen
                OAuthAuthenticator authenticator = new OAuthAuthenticator(this.context, null);
                authenticator.ensureAuthenticated(CallType.CALL_TABLE_DATA);
                // An exception from this reopen is not caught by this loop and propagates to the
                // caller.
                retryDelegate();
                recoveries++;
            } catch (HttpStatusException httpException) {
				// Got an HTTP exception, will retry.
				httpError = httpException;
			} catch (ConfigException e) {
				// try to get cause
				httpError = findRetryableCause(e);
				if (httpError == null) {
					// re-throw this since it's not a retriable error
					throw e;
				}
			}

			if (httpError != null) {
				// retry the operation if possible.
				if (httpError.getRetryAfter() > 0) {
					// the server told us how long to back off, use this instead of the current wait time
					waitTime = httpError.getRetryAfter();
				}

				try {
					Thread.sleep(this.waitTime);
				} catch (InterruptedException e) { }

				// store this error
				recordFailure(httpError);

				// continue looping
			}
		}// end of while !isExhausted() block

		if (succeeded) {
			// clear the retryable errors
			failures.clear();
		} else if (!failures.isEmpty()) {
			throw failures.get(failures.size() - 1);
		}
	}

	/**
	 * Reopens the delegate.
	 */
	public void retryDelegate() throws Exception {
		delegate.open();
	}
	
	/**
	 * Fetches the results from the delegate, retrying on retryable errors.
	 */
	@Override
	public List<ConfigSource> fetchAll() throws Exception
	{
		boolean succeeded = false;
		List metadata = null;

		while (!isExhausted()) {
			HttpStatusException httpError = null;

			try {
				metadata = delegate.fetchAll();
				succeeded = true;
				attempts = 0;
				waitTime = RetryingCall.getRetryWaitTime(this.context);

				// if we succeeded - break the while loop
				break;
            } catch (ReauthenticationRequiredException authError) {
                if (recoveries >= RECOVERY_LIMIT) {
                    throw new ConfigException("CoreException", authError.getMessage(), authError);
                }

                // try to re-authenticate and to reopen
                OAuthAuthenticator authenticator = new OAuthAuthenticator(this.context, null);
                authenticator.ensureAuthenticated(CallType.CALL_TABLE_DATA);
                retryDelegate();
                recoveries++;
			} catch (HttpStatusException httpException) {
				// Got an HTTP exception, will retry.
				httpError = httpException;
			} catch (ConfigException e) {
				// try to get cause
				httpError = findRetryableCause(e);
				if (httpError == null) {
					// re-throw this since its not a retriable error
					throw e;
				}
			}

			if (httpError != null) {
				// retry the operation if possible.
				if (httpError.getRetryAfter() > 0) {
					// the server told us how long to back off, use this instead of the current wait time
					waitTime = httpError.getRetryAfter();
				}

				try {
					// wait for some backoff time and go again.
					Thread.sleep(this.waitTime);
				} catch (InterruptedException e) { }

				// store this error
				recordFailure(httpError);

				// reopen the delegate
				retryDelegate();

				// continue looping
			}
		}// end of while !isExhausted() block

		if (succeeded) {
			// clear the retryable errors
			failures.clear();
		} else if (!failures.isEmpty()) {
			throw failures.get(failures.size() - 1);
		}
		return metadata;
	}

	/**
	 * Return the exceptions that occurred during retry attempts.
	 */
	public List<HttpStatusException> getFailures() {
		// Returns the live list, which is cleared by the next successful call.
		return failures;
	}
	
	
	private boolean isExhausted()
	{
		return attempts >= maxAttempts;
	}


	/*
	 * Helper that will handle all the details of recording a failure.
	 */
	private void recordFailure(HttpStatusException httpError)
	{
		attempts++;

		// A zero retry-after leaves the wait unchanged. A positive one was already applied by the
		// caller and is not doubled, but later doublings start from it.
		if (httpError.getRetryAfter() < 0) {
			waitTime *= 2;
		}
		failures.add(httpError);

		// add a connection message if we have the connection
		if (this.context instanceof Request2) {
			String exceptionMessage = ConfigUtil.describe(httpError);
			((Request2) this.context).log(
				LogMessages.format("Retrying the request attempt number [{0}] after finding error: {1}", Integer.valueOf(attempts), exceptionMessage),
				2);
		}
	}

	public static int getRetryWaitTime(Connection3 context)
	{
		int connectionMillis = 0;
		try {
			// Lookup order is the connection property, then the driver option, then the default. A
			// RuntimeException counts as unset, and 0 is valid and means no wait.
			connectionMillis = ConfigUtil.toInt(context.getProperty("RetryWaitTime"), -1);
		} catch (RuntimeException e) {
			connectionMillis = -1;
		}
		if (connectionMillis > -1) {
			// 1. use the connection properties.
			return connectionMillis;

		} else if (DriverSettings.GLOBAL.getNamedInt(DriverOption.RetryWaitTime, -1) > -1) {
			// 2.  no connection property that match - check driver-level option.
			return DriverSettings.GLOBAL.getNamedInt(DriverOption.RetryWaitTime, -1);

		} else {
			// 3.  return default
			return DEFAULT_RETRY_WAIT;
		}
	}

	public static int getMaxRetries(Connection3 context)
	{
		int connectionRetries = 0;
		try {
			connectionRetries = ConfigUtil.toInt(context.getProperty("MaximumRequestRetries"), -1);
		} catch (RuntimeException e) {
			connectionRetries = -1;
		}
		int retryCount;
		if (connectionRetries > -1) {
			// 1. use the connection property
			retryCount = connectionRetries;

		} else if (DriverSettings.GLOBAL.getNamedInt(DriverOption.MaximumRequestRetries, -1) > -1) {
			// 2.  no connection property that match - check driver-level option.
			retryCount = DriverSettings.GLOBAL.getNamedInt(DriverOption.MaximumRequestRetries, -1);

		} else {
			// 3.  return default
			retryCount = DEFAULT_MAX_RETRIES;
		}

		// The value is the total number of attempts, not extra retries. Zero or less becomes 1, so
		// the delegate is always tried at least once.
		return retryCount > 0 ? retryCount : 1;
	}


	/*
	 * Finds an HttpStatusException from the cause of a ConfigException.
	 */
	private HttpStatusException findRetryableCause(ConfigException e)
	{
		// Walks the whole cause chain; the first HttpStatusException found is returned.
		Throwable cause = e.getCause();
		while (cause != null) {
			if (cause instanceof HttpStatusException) {
				return (HttpStatusException)cause;
			}
			cause = cause.getCause();
		}
		return null;
	}
}
