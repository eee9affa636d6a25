package DordeNor;

/**
 * Whether a client session is running a command.
 */
enum SessionState
{
	Busy,
	Idle
}
