package DordeNor;

/**
 * How a value is written in JSON: as a string (DEFAULT), a number, a boolean, or JSON text given as it
 * is (AGGREGATE).
 */
public enum ValueKind {
	DEFAULT, NUMBER, BOOLEAN, AGGREGATE
}
