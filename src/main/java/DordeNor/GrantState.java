package DordeNor;

/**
 * Whether a privilege is granted: the Y and N of the mysql.db privilege columns.
 */
enum GrantState
{
	NO,
	YES
}
