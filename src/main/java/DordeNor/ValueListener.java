/*
 * Callback for a named typed value or for a bare string value.
 */
package DordeNor;

interface ValueListener
{
	void onValue(String name, TypedValue value);
	
	void onValue(String value);
}
