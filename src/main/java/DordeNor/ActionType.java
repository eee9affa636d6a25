package DordeNor;

/**
 * The kinds of change an ALTER TABLE statement makes.
 */
public enum ActionType {
	ADD_COLUMN,
	ALTER_COLUMN,
	DROP_COLUMN,
	RENAME_COLUMN,
	RENAME_TABLE
}
