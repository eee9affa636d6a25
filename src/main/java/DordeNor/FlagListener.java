/*
 * Callback interface that receives a success flag and a message text.
 */
package DordeNor;

interface FlagListener {
	void onFlagged(boolean success, String message);
}
