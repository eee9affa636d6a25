package DordeNor;

/**
 * Whether a schema script describes a table (it can be written) or a view (read only).
 */
public enum TableType {
	ST_TABLE, ST_VIEW
}
