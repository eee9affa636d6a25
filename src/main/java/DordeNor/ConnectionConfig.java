package DordeNor;

/**
 * A connection whose settings tell how queries run.
 */
public interface ConnectionConfig {

	/**
	 * Whether queries go to the data source as they are written, without evaluation in memory (QueryPassthrough).
	 */
	boolean isQueryPassthrough();
}
