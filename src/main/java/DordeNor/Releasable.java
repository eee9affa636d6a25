package DordeNor;

/**
 * Holds what it frees when released.
 */
interface Releasable {

	void release() throws Exception;
}
