package DordeNor;

/**
 * Where the schema of a table comes from: a script that describes it (in the schema folder or the jar), or
 * none yet.
 */
public enum SchemaSource {
	FROM_SCRIPTINFO, NONE
}
