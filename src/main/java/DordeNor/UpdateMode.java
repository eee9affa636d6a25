package DordeNor;

/**
 * The changes a table allows.
 */
public enum UpdateMode {
	None, Insert, Update, Delete
}
